/*
 * Types the identity relation on a set: an argument of type PowerSet(A) gives
 * PowerSet(CartesianProduct(A, A)). The resolver is an instance field, so each node has its own.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class IdentityRelation extends Expression {

	private TypeResolver T = new TypeResolver();
	private Type SET_TYPE = TypeBuilder.PowerSet(T);
	
	public IdentityRelation(Expression argument) {
		argument.typeCheckAndResolve(SET_TYPE);
		this.type =  TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T.resolvedType(), T.resolvedType()));
	}
	
}
