/*
 * Holds the two shared boolean constants, each typed BOOL; the private constructor means callers
 * use TRUE and FALSE rather than creating new values.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;

/**
 * Singleton for representing mathematical boolean value - TRUE and FALSE.
 * 
 */
public class BooleanTerm extends B0DataValue {

	public static final BooleanTerm TRUE = new BooleanTerm(true);
	public static final BooleanTerm FALSE = new BooleanTerm(false);

	private final boolean value;

	private BooleanTerm(boolean value) {
		this.value = value;
		this.type = BasicType.BOOL;
	}

	public boolean value() {
		return value;
	}

	@Override
	public String toString() {
		return (value+"").toUpperCase();
	}
}
