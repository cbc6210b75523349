/*
 * Builds a set-inclusion predicate between two expressions. A left side without a type is typed
 * from the right only when it is a reference. A typed left must be compatible with the right. Both
 * paths then require that inference over the pair leaves no generic type.
 */
package sk.torvevel.bkpi.model.predicate;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.ExpressionReference;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class InclusionPredicate extends BinaryExpressionPredicate {

    private Operator operator;

    public InclusionPredicate(Expression left, Operator operator, Expression right) {
        super(left, right);
        // Untyped is detected here by a null type rather than isTyped.
        if (left.type() == null) {
            if(left instanceof ExpressionReference) {
                ((ExpressionReference) left).getData().typeData(right.type());
            } else {
                throw new TypeCheckException("wrong typing predicate");
            }
        } else {
            if (!left.type().isCompatibile(right.type())) {
                throw new TypeCheckException("types are not compatibile: " + left.type() +
                        " and " + right.type());
            }
        }
        // Runs after the reference may have just been typed, so that new type is checked too.
        if (left.type().inference(right.type()).containsGenricType()) {
            throw new TypeCheckException("predicate contains Generic Type");
        }
        this.operator = operator;
    }

    @Override
    public String toString() {
        return String.format("Inclusion Predicate:[%s %s %s]", left, operator, right);
    }

    public BinaryExpressionPredicate newInstance(Expression left, Expression right) {
        return new InclusionPredicate(left, operator, right);
    }

    public enum Operator {
        INCLUSION, STRICT_INCLUSION, NON_INCLUSION, STRICT_NON_INCLUSION
    }
}
