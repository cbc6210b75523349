/*
 * Types the power set of a set expression, or its non-empty or finite variants. Every kind gives
 * the same type, a power set of the operand's type. The operand must already be typed as a
 * PowerSet.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class SetOfSubsets extends Expression {

	public static enum Kind { POWERSET, SET_OF_NON_EMPTY_SUBSETS, SET_OF_FINITE_SUBSETS, SET_OF_NON_EMPTY_FINITE_SUBSETS };
	
	private Expression set;
	
	public SetOfSubsets(Kind kind, Expression expr) {
		if(!( expr.type() instanceof PowerSet )) {
			throw new TypeCheckException("expression must be of set type, but is: " + expr.type());
		}
		set = expr;
		type = TypeBuilder.PowerSet(expr.type());
	}

}
