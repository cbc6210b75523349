/*
 * Builds an equality or inequality predicate between two expressions and infers or checks types
 * while it is constructed. With EQUAL, an untyped reference on the left takes the right side's
 * type. In every other case the left must be typed, compatible with the right, and the inferred
 * type of the pair must be free of generic types.
 */
package sk.torvevel.bkpi.model.predicate;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.ExpressionReference;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class EqualityPredicate extends BinaryExpressionPredicate {

    private Operator operator;

    public EqualityPredicate(Expression left, Operator operator, Expression right) {
        super(left, right);
        this.operator = operator;
        System.out.println("left: " + left + " = " + right + " ???");
         // For x = e with x an untyped reference, x's data gets e's type. With NOT_EQUAL an
         // untyped left throws instead.
         if (!left.isTyped() && left instanceof ExpressionReference &&
                operator == Operator.EQUAL) {
            ((ExpressionReference) left).getData().typeData(right.type());
        } else {
             if (!left.isTyped()) {
                 throw new TypeCheckException("expression not typed yet: " + left);
             }
             if (!left.type().isCompatibile(right.type())) {
                 throw new TypeCheckException(left.type() + " not compatibile with " + right.type());
             }
             // Compatibility alone can leave an unresolved generic; inference exposes that case
             // and it is rejected.
             if (left.type().inference(right.type()).containsGenricType()) {
                 throw new TypeCheckException("predicate contains Generic Type: " +
                         left.type().inference(right.type()));
             }
         }
    }

    public Operator getOperator() {
        return operator;
    }

    public BinaryExpressionPredicate newInstance(Expression left, Expression right) {
        return new EqualityPredicate(left, operator, right);
    }

    public enum Operator {
        EQUAL, NOT_EQUAL
    }

}
