/*
 * Builds an ordering comparison between two integer expressions. The constructor rejects the
 * predicate unless both sides already have exactly the basic type Z.
 */
package sk.torvevel.bkpi.model.predicate;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class ComparisonPredicate extends BinaryExpressionPredicate {

    private Operator operator;

    public ComparisonPredicate(Expression left, Operator operator, Expression right) {
        super(left, right);
        // Strict equality with Z, not mere compatibility, so both operands need a type before
        // construction.
        if(left.type().isEqual(BasicType.Z) && right.type().isEqual(BasicType.Z)) {
            this.operator = operator;
        } else {
            throw new TypeCheckException("both expressions must be of type Z, but is: "
                    + left.type() + " and " + right.type());
        }
    }

    @Override
    public String toString() {
        return String.format("Comparison Predicate:[%s %s %s]", left, operator, right);
    }

    /**
     * Rebuilding through the constructor checks the new operands for Z again.
     */
    public BinaryExpressionPredicate newInstance(Expression left, Expression right) {
        return new ComparisonPredicate(left, operator, right);
    }

    public enum Operator {
        LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL
    }
}
