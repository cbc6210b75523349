/*
 * Builds a one-argument node that takes a set of any element type, checked against
 * PowerSet(GENERIC), and whose own type is BasicType.Z.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.OneArgumentFunction;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class CardinalExpression extends OneArgumentFunction {
	
	public CardinalExpression(Expression firstArgument) {
		super(firstArgument);
		firstArgument.typeCheck(TypeBuilder.PowerSet(TypeBuilder.GENERIC));
		this.type = BasicType.Z;
	}
	
}
