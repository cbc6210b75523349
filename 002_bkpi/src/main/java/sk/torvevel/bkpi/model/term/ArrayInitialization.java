package sk.torvevel.bkpi.model.term;

import java.util.ArrayList;
import java.util.List;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

/**
 * Type is the Cartesian product of the index types, left nested, paired with the power set of the
 * value type.
 */
public class ArrayInitialization extends ArrayExpression {
    private List<B0DataValue> indexes = new ArrayList<B0DataValue>();
    private B0DataValue value;

    public ArrayInitialization(List<B0DataValue> indexes, B0DataValue value) {
        // Throws on an empty index list, since the first index seeds the type.
        Type type = indexes.get(0).type();
        for(int i = 1; i < indexes.size(); i++){
            type = TypeBuilder.CartesianProduct(type, indexes.get(i).type());
        }
        // Two sets of Z indexes and a BOOL value give PowerSet((Z x Z) x BOOL), since the builder
        // folds two power sets into the power set of their product.
        this.type = TypeBuilder.CartesianProduct(type, TypeBuilder.PowerSet(value.type()));
        this.indexes = indexes;
        this.value = value;
    }

    public List<B0DataValue> indexes() {
        return indexes;
    }

    public B0DataValue value() {
        return value;
    }

    @Override
    public String toString() {
        return "Array Initialization: " + indexes + " value: " + value;
    }
}
