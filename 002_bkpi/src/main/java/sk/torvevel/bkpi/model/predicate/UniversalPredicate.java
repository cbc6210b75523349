/*
 * Holds a universally quantified predicate: bound local variables over a body that must be a
 * BinaryPredicate.
 */
package sk.torvevel.bkpi.model.predicate;

import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.data.LocalVariable;

public class UniversalPredicate extends Predicate {

    private List<LocalVariable> variables;
    private BinaryPredicate implication;

    public UniversalPredicate(List<LocalVariable> variables, BinaryPredicate implication) {
        this.variables = variables;
        this.implication = implication;
    }

    @Override
    public Predicate instance(Map<Object, Object> instanceMap) {
        // The variable list is reused unchanged in the rebuilt node; only the implication is
        // substituted.
        Predicate newImplication = implication.instance(instanceMap);
        // The cast holds only while BinaryPredicate.instance returns a BinaryPredicate, which it
        // always does.
        return newImplication == implication ? this : new UniversalPredicate(variables, (BinaryPredicate) newImplication);
    }

}
