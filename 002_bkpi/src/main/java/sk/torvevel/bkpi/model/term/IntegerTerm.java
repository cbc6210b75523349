/*
 * Wraps an Integer as a data value whose type is set to BasicType.Z on construction.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;

public class IntegerTerm extends B0DataValue {
	private Integer value;
	
	public IntegerTerm(Integer value) {
		this.value = value;
		type = BasicType.Z;
	}
	
	public Integer value() {
		return value;
	}
	
	@Override
	public String toString() {
		// Renders only the number, so IntegerTerm(42) prints as 42.
		return value.toString();
	}
}
