package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;

/**
 * The first element is typed by elementType, the element type resolved by the SequenceFunction
 * constructor.
 */
public class SequenceFirstElement extends SequenceFunction {

	public SequenceFirstElement(Expression arg) {
		super(arg);
		
		// This relies on super(arg) having already bound elementType.
		type=elementType.resolvedType();
		
		System.out.println("First: type=" + elementType.resolvedType());
	}
	
	@Override
	public String toString(){
		return "first(" + argument + ")";
	}

}
