/*
 * Types restricting a relation's range by a set: the left operand is matched as P(GENERIC×V) and
 * the result keeps the left type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class RangeRestriction extends BinaryExpression {

	private static TypeResolver V=new TypeResolver();
	private static Type RELATION_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.GENERIC, V));
	
	public RangeRestriction(Expression left, Expression right) {
		super(left, right);
		left.typeCheckAndResolve(RELATION_TYPE);
		// With a left of P(A×B), V holds B, so the right must check as P(B); the left check has to
		// run first.
		right.typeCheck(TypeBuilder.PowerSet(V.resolvedType()));
		
		type=left.type();
	}

}
