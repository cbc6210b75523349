/*
 * Wraps a Condition as a data value whose type is fixed to BasicType.BOOL when it is constructed.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.condition.Condition;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;

public class BoolConversionValue extends B0DataValue {
	private Condition predicate;
	
	public BoolConversionValue(Condition predicate) {
		this.predicate = predicate;
		// The type field is inherited from B0DataValue and is set here rather than passed in.
		type = BasicType.BOOL;
	}
	
	public Condition predicate() {
		return predicate;
	}
}
