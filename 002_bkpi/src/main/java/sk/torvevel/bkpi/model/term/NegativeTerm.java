/*
 * Wraps one term as its arithmetic negation: the operand is checked against Z through typeCheck,
 * the result is typed Z, and it prints as (-operand).
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;

public class NegativeTerm extends B0DataValue {
	private B0DataValue expression;

	public NegativeTerm(B0DataValue expression) {
		this.expression = expression;
        expression.typeCheck(BasicType.Z);
		this.type = BasicType.Z;
	}

	public B0DataValue expression() {
		return expression;
	}

	@Override
	public String toString() {
		return "(-" + expression + ")";
	}
}
