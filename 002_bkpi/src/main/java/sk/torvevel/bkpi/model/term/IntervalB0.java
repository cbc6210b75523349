package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;

/**
 * Integers interval construct, from minimum to maximum.
 *
 */
public class IntervalB0 extends B0DataValue {
    /**
     * Fields are package visible and set only when both bounds have type Z.
     */
    B0DataValue minimum;
    B0DataValue maximum;

    public IntervalB0(B0DataValue minimum, B0DataValue maximum) {
        // Any Z bound passes, also one carrying an interval (a variable typed x : a..b).
        if (minimum.type().isEqual(BasicType.Z) && maximum.type().isEqual(BasicType.Z)) {
            this.type = TypeBuilder.PowerSet(BasicType.Z);
            this.minimum = minimum;
            this.maximum = maximum;
        } else throw new TypeCheckException("");
    }

    public B0DataValue minimum()  {
        return minimum;
    }

    public B0DataValue maximum() {
        return maximum;
    }

    @Override
    public String toString() {
        return "interval: " + minimum + " .. " + maximum;
    }
}
