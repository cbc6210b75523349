/*
 * Reverses TransformedFunction's typing: an argument of type PowerSet(CartesianProduct(A,
 * PowerSet(B))) gives PowerSet(CartesianProduct(A, B)). The resolvers and pattern are static, so
 * every instance shares them.
 */
package sk.torvevel.bkpi.model.expression.function;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class TransformedRelation extends Expression {
	
	private static TypeResolver T = new TypeResolver();
	private static TypeResolver V = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T, TypeBuilder.PowerSet(V)));
	
	public TransformedRelation(Expression argument) {
		argument.typeCheckAndResolve(RELATION_TYPE);
		this.type =  TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T.resolvedType(), V.resolvedType()));
	}

}
