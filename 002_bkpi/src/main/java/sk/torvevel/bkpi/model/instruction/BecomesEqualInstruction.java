/*
 * Models assigning a value to a variable. A variable that has no type yet takes the value's type;
 * a typed variable is checked against the value. Null arguments are rejected first, and both parts
 * are stored only after the checks pass, for use by the accessors and toString.
 */
package sk.torvevel.bkpi.model.instruction;

import sk.torvevel.bkpi.model.b0data.B0Variable;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class BecomesEqualInstruction extends Instruction {
	
	B0Variable variable;
	B0DataValue value;
	
	/**
	 * typechecks whether it can be assigned (based on directly assigned type (data) or it's value) + constructor
	 */
	public BecomesEqualInstruction(B0Variable variable, B0DataValue expression) {
		if(variable == null) {
			// pri vyhodnotene napr. zle typovej premennej
			throw new NullPointerException("Variable is null");
		}
		
		if(expression == null) {
			// pri vyhodnoteni napr. zle typovej hodnoty
			throw new NullPointerException("Value is null");
		}
		
		
		// An untyped variable takes the value's type here, so later assignments to it are checked
		// against this type. The printed line to standard output records this choice.
		if(!variable.isTyped()) {
			System.out.println("type by value: " + expression + " type: " + expression.type());
			variable.typeData(expression.type());
		} else {
			if (!variable.type().isCompatibile(expression.type())) {
				// An untyped value is reported on its own before the general incompatibility
				// message is built.
				if(expression.type() == null) {
					throw new TypeCheckException("Value: " +  expression + " not typed");
				}
				String message = String.format("variable %s (class %s) has type: %s which is incompatibile with expression: %s with type of value: %s", variable, variable.getClass(), 
						variable.type(), expression, expression.type());
				throw new TypeCheckException(message);
			}
		}
		
		this.variable = variable;
		this.value = expression;
	}
	
	public B0Variable variable() {
		return this.variable;
	}
	
	public B0DataValue value() {
		return this.value;
	}
	
	@Override
	public String toString() {
		return variable + " := " + value;
	}

}
