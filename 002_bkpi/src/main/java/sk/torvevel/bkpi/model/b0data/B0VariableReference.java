/*
 * Wraps a DataField as a B0Variable; isTyped, type and typeData all go to that field, so typing
 * the reference types the wrapped field itself.
 */
package sk.torvevel.bkpi.model.b0data;

import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.types.Type;

public class B0VariableReference extends B0Variable {
	
	private DataField variable;
	
	public B0VariableReference(DataField variable) {
		this.variable = variable;
	}
	
	public DataField variable() {
		return variable;
	}

	@Override
	public boolean isTyped() {
		return variable.isTyped();
	}

	@Override
	public Type type() {
		return variable.type();
	}
	
	@Override
	public void typeData(Type type) {
		variable.typeData(type);
	}
	
	@Override
	public String toString() {
		// String concatenation prints "null" instead of throwing when no field was given.
		return ""+variable;
	}

}
