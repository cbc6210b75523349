package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class DomainSubtraction extends BinaryExpression {

	private static TypeResolver U = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(U, TypeBuilder.GENERIC));

	/**
	 * The superclass gets (set, relation) in swapped order; the set operand must be a set of the
	 * relation's source type.
	 */
	public DomainSubtraction(Expression relation, Expression set) {
		super(set, relation);
		relation.typeCheckAndResolve(RELATION_TYPE);
		set.typeCheck(TypeBuilder.PowerSet(U.resolvedType()));
		this.type = relation.type();
	}

}
