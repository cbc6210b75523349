/*
 * Shared instance standing for the set of booleans, typed as the power set of BOOL.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class BooleanSetB0 extends B0DataValue {

	public static BooleanSetB0 BOOLEAN_SET = new BooleanSetB0();
	
	/**
	 * The private constructor means BOOLEAN_SET is the only instance.
	 */
	private BooleanSetB0() {
		type = TypeBuilder.PowerSet(BasicType.BOOL);
	}
}
