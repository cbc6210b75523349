/*
 * Models the empty sequence as one shared expression whose type is a set of pairs from integers to
 * a generic element type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class EmptySequence extends Expression{
	
	public static final EmptySequence EMPTY_SEQUENCE = new EmptySequence();
	
	/**
	 * Private, so EMPTY_SEQUENCE is the only instance.
	 */
	private EmptySequence(){
		super();
		type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, TypeBuilder.GENERIC));
	}
	
	@Override
	public String toString() {
		return "<>";
	}
}
