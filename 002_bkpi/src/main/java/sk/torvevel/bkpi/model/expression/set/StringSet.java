/*
 * Provides one shared expression typed as the power set of the string basic type; the private
 * constructor blocks other instances.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class StringSet extends Expression {
	public static final StringSet STRING_SET = new StringSet();
	
	private StringSet() {
		type = TypeBuilder.PowerSet(BasicType.STRING);
	}

}
