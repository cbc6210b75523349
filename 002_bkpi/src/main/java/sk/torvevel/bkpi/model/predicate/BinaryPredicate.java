/*
 * Joins two predicates with a logical connective. instance substitutes into both sides the same
 * way the expression-operand predicates do. It returns the same object when nothing changed and
 * otherwise a new node with the same operator.
 */
package sk.torvevel.bkpi.model.predicate;

import java.util.Map;

public class BinaryPredicate extends Predicate {

    private Predicate left;
    private Predicate right;
    private Operator operator;

    public BinaryPredicate(Operator operator, Predicate left, Predicate right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Predicate left() {
        return left;
    }
    public Predicate right() {
        return right;
    }
    public Operator operator() {
        return operator;
    }

    @Override
    public String toString() {
      return String.format("[%s %s %s]", left, operator, right);
    }

    @Override
    public Predicate instance(Map<Object, Object> instanceMap) {
        System.out.println("TEST "+left+" | "+right);
        // A predicate found as a map key is swapped for its mapped value, which must be a
        // Predicate or the cast fails. Otherwise the subpredicate substitutes recursively.
        Predicate newLeft = instanceMap.containsKey(left) ? (Predicate) instanceMap.get(left) :
                                                            left.instance(instanceMap);
        Predicate newRight = instanceMap.containsKey(right) ? (Predicate) instanceMap.get(right) :
                                                            right.instance(instanceMap);
        // The identity check keeps untouched subtrees shared instead of copying them.
        if (left == newLeft && right == newRight) {
            return this;
        } else {
            return new BinaryPredicate(operator, newLeft, newRight);
        }
    }

    public enum Operator {
        CONJUNCTION, DISJUNCTION, IMPLICATION, EQUIVALENCE
    }
}
