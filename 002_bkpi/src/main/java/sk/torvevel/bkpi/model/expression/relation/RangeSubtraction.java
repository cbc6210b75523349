/*
 * Types subtracting a set from a relation's range: the left operand binds V to its second
 * component, and the result is the left operand's type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class RangeSubtraction extends BinaryExpression {

	private static TypeResolver V=new TypeResolver();
	private static Type RELATION_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.GENERIC, V));
	
	public RangeSubtraction(Expression left, Expression right) {
		super(left, right);
		left.typeCheckAndResolve(RELATION_TYPE);
		// The order matters because V is read here. With a left of P(A×B), the right must check as
		// the set type P(B).
		right.typeCheck(TypeBuilder.PowerSet(V.resolvedType()));
		
		type=left.type();
	}

}
