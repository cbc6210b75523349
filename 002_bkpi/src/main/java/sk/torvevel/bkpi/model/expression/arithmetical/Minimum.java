/*
 * Builds a one-argument node whose argument must type-check as a set of BasicType.Z elements; the
 * node's own type is then BasicType.Z.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.OneArgumentFunction;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class Minimum extends OneArgumentFunction {
	
	public Minimum(Expression firstArgument) {
		super(firstArgument);
		firstArgument.typeCheck(TypeBuilder.PowerSet(BasicType.Z));
		this.type = BasicType.Z;
	}
	
}
