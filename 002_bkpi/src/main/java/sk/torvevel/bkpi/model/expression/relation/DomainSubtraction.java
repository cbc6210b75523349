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
	 * The superclass gets (relation, set) in swapped order; the relation operand must be a set of
	 * the set operand's source type.
	 */
	public DomainSubtraction(Expression set, Expression relation) {
		super(relation, set);
		set.typeCheckAndResolve(RELATION_TYPE);
		relation.typeCheck(TypeBuilder.PowerSet(U.resolvedType()));
		this.type = set.type();
	}

}
