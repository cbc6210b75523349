/*
 * A sequence function whose result keeps its operand's sequence type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;

public class SequenceFront extends SequenceFunction{

	public SequenceFront(Expression arg) {
		super(arg);
		
		type=arg.type();
	}

}
