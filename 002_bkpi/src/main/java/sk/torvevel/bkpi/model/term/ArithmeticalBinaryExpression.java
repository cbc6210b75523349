/*
 * Builds an integer-typed binary arithmetic term from two operand terms and prints it fully
 * parenthesised. The constructor rejects either operand whose type does not equal Z with a
 * TypeCheckException, before any field is set. The nested Operator enum gives each operator a
 * priority number.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class ArithmeticalBinaryExpression extends B0DataValue {
	private B0DataValue left;
	private B0DataValue right;
	private Operator operator;

	public ArithmeticalBinaryExpression(Operator operator, B0DataValue left, B0DataValue right) {
		// The operand's own type decides, through its isEqual, whether it counts as Z, so the
		// result depends on that type's class.
		if(!left.type().isEqual(BasicType.Z)){
		    throw new TypeCheckException("Left expression must be of type: " + BasicType.Z + ", but is: " + left.type());
        }
		if(!right.type().isEqual(BasicType.Z)){
            throw new TypeCheckException("Right expression must be of type: " + BasicType.Z + ", but is: " + right.type());
        }
		this.operator = operator;
		this.left = left;
		this.right = right;
		this.type = BasicType.Z;
	}

	public B0DataValue left() {
		return left;
	}

	public B0DataValue right() {
		return right;
	}

	public Operator operator() {
		return operator;
	}

	@Override
	public String toString() {
		return "(" + left + " " + operator + " " + right + ")";
	}

	public static enum Operator {
		PLUS(4),
		MINUS(4),
		TIMES(3),
		DIVIDE(3),
		MODULO(3),
		POWER(2),
		;

		/**
		 * Operators share a level in groups: POWER alone at 2, TIMES, DIVIDE and MODULO at 3, PLUS
		 * and MINUS at 4.
		 */
		public final int priority;

		private Operator(int priority) {
			this.priority = priority;
		}
	}
}
