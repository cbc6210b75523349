/*
 * Unary minus node that keeps its own operand field, requires it to type-check as BasicType.Z, and
 * is itself of type BasicType.Z.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;

public class Negation extends Expression {
	
	private Expression expression;
	
	public Negation(Expression expression) {
		expression.typeCheck(BasicType.Z);
		this.type = BasicType.Z;
		this.expression = expression;
	}
	
	public Expression expression() {
		return expression;
	}
	
	@Override
	public String toString() {
		// Adds no parentheses, so an operand printing as a + b prints here as -a + b.
		return "-" + expression;
	}

}
