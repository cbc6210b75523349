/*
 * Builds a one-argument node whose argument must type-check as BasicType.Z; the result type is
 * also BasicType.Z, as for Predecessor.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.OneArgumentFunction;
import sk.torvevel.bkpi.model.types.BasicType;

public class Successor extends OneArgumentFunction {
	
	public Successor(Expression firstArgument) {
		super(firstArgument);
		firstArgument.typeCheck(BasicType.Z);
		this.type = BasicType.Z;
	}
	
}
