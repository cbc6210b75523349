/*
 * Extends B0DataValue with a typeData method that takes a Type and does nothing with it.
 */
package sk.torvevel.bkpi.model.b0data;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.Type;

public class B0Variable extends B0DataValue {
    public void typeData(Type type) {

    }
}
