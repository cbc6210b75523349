/*
 * Base for predicates over two expression operands, and the substitution step they share. instance
 * builds a new copy through the subclass's newInstance, so the subclass constructor's type checks
 * run again on the replaced operands.
 */
package sk.torvevel.bkpi.model.predicate;

import java.util.Map;

import sk.torvevel.bkpi.model.expression.Expression;

public abstract class BinaryExpressionPredicate extends Predicate {

    protected Expression left;
    protected Expression right;

    public BinaryExpressionPredicate(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    public abstract BinaryExpressionPredicate newInstance(Expression left, Expression right);

    public Predicate instance(Map<Object, Object> map) {
        // An operand found as a key is replaced directly by its mapped value, which must then be
        // an Expression; otherwise the operand substitutes recursively.
        Expression newLeft = map.containsKey(left) ? (Expression) map.get(left) : left.instance(map);
        Expression newRight = map.containsKey(right) ? (Expression) map.get(right) : right.instance(map);
        // Returning this when neither operand changed skips rebuilding and re-checking.
        if (left == newLeft && right == newRight) {
            return this;
        } else {
            return newInstance(newLeft, newRight);
        }
    }
}
