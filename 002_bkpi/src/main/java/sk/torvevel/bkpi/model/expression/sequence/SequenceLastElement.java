package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;

/**
 * The last element has the sequence's element type, elementType, resolved by the superclass constructor.
 */
public class SequenceLastElement extends SequenceFunction{

	public SequenceLastElement(Expression arg) {
		super(arg);
		
		type=elementType.resolvedType();
	}

	@Override
	public String toString(){
		return "last(" + argument + ")";
	}
}
