/*
 * Holds one Predicate given at construction, returns it through a getter and renders it as
 * labelled text.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.List;

import sk.torvevel.bkpi.model.predicate.Predicate;

public class Invariant {
    private Predicate predicate;
    private List<Predicate> predicates;

    public Invariant(Predicate p) {
        this.predicate = p;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    /**
     * String concatenation turns a null predicate into "Predicate: null" instead of throwing.
     */
    public String toString(){
        return "Predicate: "+predicate;
    }
}
