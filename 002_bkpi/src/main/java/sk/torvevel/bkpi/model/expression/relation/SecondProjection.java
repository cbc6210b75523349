/*
 * Types a projection built from two sets: each operand is matched as a power set, which binds T
 * and U. The result relates pairs to their second component, so P(A) with P(B) gives P((A×B)×B).
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class SecondProjection extends BinaryExpression {

	private TypeResolver T=new TypeResolver();
	private TypeResolver U=new TypeResolver();
	private Type SET_TYPE1=TypeBuilder.PowerSet(T);
	private Type SET_TYPE2=TypeBuilder.PowerSet(U);
	
	
	public SecondProjection(Expression left, Expression right) {
		super(left, right);
		left.typeCheckAndResolve(SET_TYPE1);
		right.typeCheckAndResolve(SET_TYPE2);
		
		type=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.CartesianProduct(T.resolvedType(), U.resolvedType()), U.resolvedType()));
	}

}
