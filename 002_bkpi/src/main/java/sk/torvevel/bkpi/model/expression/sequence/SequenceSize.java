/*
 * A sequence function whose result is always the integer type Z, whatever the element type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;

public class SequenceSize extends SequenceFunction{
	
	public SequenceSize(Expression arg) {
		super(arg);
		
		type=BasicType.Z;
		
	}

}
