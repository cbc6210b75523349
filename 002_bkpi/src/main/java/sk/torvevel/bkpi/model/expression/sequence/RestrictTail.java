/*
 * Types cutting a sequence by an integer: the sequence must match a Z-indexed set of GENERIC
 * elements and the count must be Z. The result keeps the sequence's own type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.GenericType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class RestrictTail extends BinaryExpression{

	private static Type SEQUENCE_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, GenericType.GENERIC));
	
	public RestrictTail(Expression seq, Expression arg) {
		super(seq, arg);
		seq.typeCheck(SEQUENCE_TYPE);
		arg.typeCheck(BasicType.Z);
		
		type=seq.type();
	}
}
