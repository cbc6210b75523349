/*
 * Abstract base that sets the type of each subclass instance to BOOL when constructed.
 */
package sk.torvevel.bkpi.model.expression.bool;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;

public abstract class BooleanExpression extends Expression {

	public BooleanExpression() {
		super();
		this.type = BasicType.BOOL;
	}
}
