/*
 * Provides one shared empty-set expression, typed as a power set of the generic type and printed
 * as {}.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class EmptySet extends Expression {
	public static final EmptySet EMPTY_SET = new EmptySet();
	private EmptySet() {
		type = TypeBuilder.PowerSet(TypeBuilder.GENERIC);
	}

	@Override
	public String toString() {
		return "{}";
	}
	
}
