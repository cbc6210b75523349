/*
 * Types a projection over two sets. Sets PowerSet(A) and PowerSet(B) give
 * PowerSet(CartesianProduct(CartesianProduct(A, B), A)), pairing each element pair with its first
 * component. Each operand is resolved against its own pattern before either resolved type is read.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class FirstProjection extends BinaryExpression {
	
	private TypeResolver T = new TypeResolver();
	private TypeResolver U = new TypeResolver();
	private Type SET_TYPE1 = TypeBuilder.PowerSet(T);
	private Type SET_TYPE2 = TypeBuilder.PowerSet(U);
	
	public FirstProjection(Expression left, Expression right) {
		super(left, right);
		left.typeCheckAndResolve(SET_TYPE1);
		right.typeCheckAndResolve(SET_TYPE2);
		this.type =  TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.CartesianProduct(T.resolvedType(), U.resolvedType()), T.resolvedType()));
	}

}
