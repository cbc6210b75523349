/*
 * Types the Cartesian product of two set operands. Both must check as power sets of the generic
 * type, and the node's type is the CartesianProduct of the two operand types.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class CartesianProductExpression extends BinaryExpression {
	public CartesianProductExpression(Expression left, Expression right) {
		super(left, right);
		typeCheckLeft(TypeBuilder.PowerSet(TypeBuilder.GENERIC));
		typeCheckRight(TypeBuilder.PowerSet(TypeBuilder.GENERIC));
		type = TypeBuilder.CartesianProduct(left.type(), right.type());
	}
	
	@Override
	public String toString() {
		// Prints the operands joined by an x, for example A x B.
		return left + " x " + right;
	}
}
