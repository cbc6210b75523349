/*
 * Holds a list of bound local variables and the predicate they quantify over.
 */
package sk.torvevel.bkpi.model.predicate;

import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.data.LocalVariable;

public class ExistentialPredicate extends Predicate {

    private List<LocalVariable> variables;
    private Predicate predicate;

    public ExistentialPredicate(List<LocalVariable> variables, Predicate predicate) {
        this.variables = variables;
        this.predicate = predicate;
    }

    /**
     * Unlike the other predicate nodes, substitution here builds nothing from the variables or the
     * body.
     */
    @Override
    public Predicate instance(Map<Object, Object> instanceMap) {
        return null;
    }
}
