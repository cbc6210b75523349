/*
 * Provides one shared expression typed as the power set of the boolean basic type; the private
 * constructor blocks other instances.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class BooleanSet extends Expression {
	public static final BooleanSet BOOLEAN_SET = new BooleanSet();
	
	private BooleanSet() {
		type = TypeBuilder.PowerSet((BasicType.BOOL));
	}

	
}
