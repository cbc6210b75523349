/*
 * Types the intersection of a set of sets. The operand is checked against a power set of power
 * sets built around a resolver, and the result is a power set of that resolver's resolvedType().
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class GeneralisedIntersection extends Expression {

	private TypeResolver T = new TypeResolver();
	
	/**
	 * This is an instance field, so each node builds its own resolver and expected type.
	 */
	private Type SET_OF_SETS_TYPE = TypeBuilder.PowerSet(TypeBuilder.PowerSet(T));
	
	public GeneralisedIntersection(Expression expression) {
		expression.typeCheckAndResolve(SET_OF_SETS_TYPE);
		type = TypeBuilder.PowerSet(T.resolvedType());
	}
	
}
