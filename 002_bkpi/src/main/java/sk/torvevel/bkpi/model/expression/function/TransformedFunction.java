/*
 * Types a node that groups a relation by its source: an argument of type
 * PowerSet(CartesianProduct(A, B)) gives PowerSet(CartesianProduct(A, PowerSet(B))). The resolvers
 * and pattern are static, so they are shared by every instance.
 */
package sk.torvevel.bkpi.model.expression.function;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class TransformedFunction extends Expression {
	
	private static TypeResolver T = new TypeResolver();
	private static TypeResolver V = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T, V));
	
	public TransformedFunction(Expression argument) {
		argument.typeCheckAndResolve(RELATION_TYPE);
		this.type =  TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T.resolvedType(), TypeBuilder.PowerSet(V.resolvedType())));
	}

}
