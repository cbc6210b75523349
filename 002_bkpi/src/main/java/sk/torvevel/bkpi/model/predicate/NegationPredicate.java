/*
 * Wraps a predicate in logical negation. Substitution is passed on to the inner predicate.
 */
package sk.torvevel.bkpi.model.predicate;

import java.util.Map;

public class NegationPredicate extends Predicate {

    private Predicate predicate;

    public NegationPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public Predicate instance(Map<Object, Object> instanceMap) {
        // The inner predicate itself is not looked up in the map, only passed the map for its own
        // substitution.
        Predicate newPredicate = predicate.instance(instanceMap);
        return newPredicate == predicate ? this : new NegationPredicate(newPredicate);
    }
}
