package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;

/**
 * A sequence function whose result has the same type as its operand.
 */
public class ReverseSequence extends SequenceFunction{

	public ReverseSequence(Expression arg) {
		super(arg);
		type=arg.type();
	}

}
