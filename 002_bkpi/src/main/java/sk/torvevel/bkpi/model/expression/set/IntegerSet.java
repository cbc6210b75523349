/*
 * Provides the six named integer set constants as shared instances. Each prints its kind's name
 * and is typed as a power set of BasicType.Z.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class IntegerSet extends Expression {
	
	public static final IntegerSet INTEGER = new IntegerSet(Kind.INTEGER);
	
	public static final IntegerSet NATURAL = new IntegerSet(Kind.NATURAL);
	
	public static final IntegerSet NATURAL1 = new IntegerSet(Kind.NATURAL1);

	public static final IntegerSet INT = new IntegerSet(Kind.INT);

	public static final IntegerSet NAT = new IntegerSet(Kind.NAT);

	public static final IntegerSet NAT1 = new IntegerSet(Kind.NAT1);

	
	enum Kind { INTEGER, NATURAL, NATURAL1, INT, NAT, NAT1 };
	
	private Kind kind;
	
	/**
	 * Every kind gets the same type, so INT and INTEGER differ only in their kind and printed
	 * name.
	 */
	public IntegerSet(Kind k) {
		kind = k;
		type = TypeBuilder.PowerSet(BasicType.Z);
	}
	
	@Override
	public String toString() {
		return kind.toString();
	}
}
