/*
 * Represents the named integer sets NAT, NAT1 and INT as terms; all three share the type
 * PowerSet(Z), and the chosen Set value sits in a private field with no accessor.
 */
package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class IntegerSetB0 extends B0DataValue {
    private Set set;

    public static final IntegerSetB0 NAT = new IntegerSetB0(Set.NAT);
    public static final IntegerSetB0 NAT1 = new IntegerSetB0(Set.NAT1);
    public static final IntegerSetB0 INT = new IntegerSetB0(Set.INT);

    public IntegerSetB0(Set set) {
        this.set = set;
        this.type = TypeBuilder.PowerSet(BasicType.Z);
    }

    static enum Set {
        NAT, NAT1, INT
    }
}
