/*
 * Abstract B0DataValue subclass with an empty constructor and no members of its own.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;

public abstract class ArrayExpression extends B0DataValue {
	
	public ArrayExpression() {
	
	}
}
