/*
 * Types restricting a sequence by an integer: the left operand must match P(Z×GENERIC), the right
 * must be Z, and the result is the sequence's type unchanged.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.GenericType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class RestrictFront extends BinaryExpression{

	/**
	 * No resolver is needed, because the result copies the sequence's type and never reads the
	 * element type.
	 */
	private static Type SEQUENCE_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, GenericType.GENERIC));

	public RestrictFront(Expression seq, Expression arg) {
		super(seq, arg);
		seq.typeCheck(SEQUENCE_TYPE);
		arg.typeCheck(BasicType.Z);
		
		type=seq.type();
	}

}
