/*
 * Types the inverse of a relation by swapping its pair components: an argument of type
 * PowerSet(CartesianProduct(A, B)) gives PowerSet(CartesianProduct(B, A)). The resolvers and
 * pattern are static, so every instance shares them.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class InverseRelation extends Expression {
	
	private static TypeResolver U = new TypeResolver();
	private static TypeResolver V = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(U, V));
	
	public InverseRelation(Expression argument) {
		argument.typeCheckAndResolve(RELATION_TYPE);
		this.type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(V.resolvedType(), U.resolvedType()));
	}

}
