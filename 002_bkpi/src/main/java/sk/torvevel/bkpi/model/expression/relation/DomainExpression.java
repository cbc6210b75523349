/*
 * Types the domain of a relation: an argument compatible with PowerSet(CartesianProduct(U,
 * GENERIC)) of type PowerSet(CartesianProduct(A, B)) gives PowerSet(A). The resolver and pattern
 * are instance fields, so each node has its own.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class DomainExpression extends Expression {
	private TypeResolver U = new TypeResolver();
	private Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(U, TypeBuilder.GENERIC));
	
	public DomainExpression(Expression argument) {
		// The compatibility test comes before resolveType, so an argument that is not a set of
		// pairs fails here.
		if(!argument.type().isCompatibile(RELATION_TYPE)) {
			throw new TypeCheckException("not compatibile types");
		}
		RELATION_TYPE.resolveType(argument.type());
		this.type = TypeBuilder.PowerSet(U.resolvedType());
	}
	
}
