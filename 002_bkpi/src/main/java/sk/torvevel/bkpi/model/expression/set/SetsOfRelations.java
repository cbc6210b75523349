/*
 * Types the set of relations between two sets. Both operands must check as power sets of the
 * generic type, and the result is a power set of the product of their types.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class SetsOfRelations extends BinaryExpression {

	public SetsOfRelations(Expression left, Expression right) {
		super(left, right);
		typeCheckLeft(TypeBuilder.PowerSet(TypeBuilder.GENERIC));
		typeCheckRight(TypeBuilder.PowerSet(TypeBuilder.GENERIC));
		type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(left.type(), right.type()));
	}
	
}
