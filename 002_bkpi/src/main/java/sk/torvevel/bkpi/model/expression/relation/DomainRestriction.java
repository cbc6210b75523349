/*
 * Types restricting a relation to a set of its source values. Relation
 * PowerSet(CartesianProduct(A, B)) with set PowerSet(A) keeps the relation's type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class DomainRestriction extends BinaryExpression {
	
	private static TypeResolver U = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(U, TypeBuilder.GENERIC));
	
	public DomainRestriction(Expression left, Expression right) {
		// The operands go to the superclass in swapped order, set first and relation second.
		super(right, left);
		if(!left.type().isCompatibile(RELATION_TYPE)) {
			throw new TypeCheckException("not compatibile types");
		}
		RELATION_TYPE.resolveType(left.type());
		// The set must hold elements of the relation's resolved source type.
		right.typeCheck(TypeBuilder.PowerSet(U.resolvedType()));
		this.type = left.type();
	}

}
