/*
 * Types iterating a relation a number of times. The left operand must be a relation whose source
 * and target types are equal, and the right operand must check as BasicType.Z. The result keeps
 * the relation's type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class Iteration extends BinaryExpression {
	
	private static TypeResolver T1 = new TypeResolver();
	private static TypeResolver T2 = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1, T2));
	
	public Iteration(Expression left, Expression right) {
		super(left, right);
		left.typeCheckAndResolve(RELATION_TYPE);
		// As in Closure, PowerSet(CartesianProduct(A, B)) passes only when A equals B, and the
		// exception message is empty.
		if(!T1.resolvedType().isEqual(T2.resolvedType())) {
			throw new TypeCheckException("");
		}
		right.typeCheck(BasicType.Z);
		this.type = left.type();
	}

}
