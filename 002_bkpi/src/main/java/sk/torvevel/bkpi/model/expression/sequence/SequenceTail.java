/*
 * A sequence function whose result type equals the operand's type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;

public class SequenceTail extends SequenceFunction{

	public SequenceTail(Expression arg) {
		super(arg);
		
		type=arg.type();
	}

}
