/*
 * Models a two-operand arithmetic node that requires both operands to type-check against
 * BasicType.Z and takes BasicType.Z as its own type whatever the operator. The operator is stored
 * only to be read back and carried into copies.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;

public class BinaryArithmeticalExpression extends BinaryExpression {
	
	public enum Operator { PLUS, MINUS, TIMES, DIVIDE, MODULO, POWER};
	
	private Operator operator;
	
	public BinaryArithmeticalExpression(Operator operator, Expression firstArgument, Expression secondArgument) {
		super(firstArgument, secondArgument);
		typeCheckLeft(BasicType.Z);
		typeCheckRight(BasicType.Z);
		this.type = BasicType.Z;
		this.operator = operator;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	@Override
	public BinaryExpression newInstance(Expression firstArgument, Expression secondArgument) {
		// Copies keep this node's operator, and the new operands go through the same BasicType.Z
		// checks in the constructor.
		return new BinaryArithmeticalExpression(operator, firstArgument, secondArgument);
	}

}
