/*
 * Types the closure of a relation, which must be a set of pairs. Its source and target types must
 * be equal, and the result keeps the argument's type unchanged.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class Closure extends Expression {
	
	private static TypeResolver T1 = new TypeResolver();
	private static TypeResolver T2 = new TypeResolver();
	private static Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1, T2));
	
	public Closure(Expression argument) {
		argument.typeCheckAndResolve(RELATION_TYPE);
		// A relation of type PowerSet(CartesianProduct(A, B)) passes only when A equals B;
		// otherwise the exception carries an empty message.
		if(!T1.resolvedType().isEqual(T2.resolvedType())) {
			throw new TypeCheckException("");
		}
		this.type = argument.type();
	}

}
