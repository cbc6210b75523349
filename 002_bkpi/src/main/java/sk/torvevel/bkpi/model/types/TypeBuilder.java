/*
 * Static factories for product and power-set types. CartesianProduct folds only the outer pair of
 * power sets, while CartesianProductOfSets recurses, so PowerSet(PowerSet(BOOL)) with
 * PowerSet(PowerSet(STRING)) gives PowerSet(PowerSet(BOOL x STRING)).
 */
package sk.torvevel.bkpi.model.types;

public class TypeBuilder {

    public static final Type GENERIC = new GenericType();

    public static Type CartesianProduct(Type left, Type right){
        return CartesianProduct.instance(left, right);
    }

    public static Type CartesianProductOfSets(Type left, Type right){
        if ((left instanceof PowerSet) && (right instanceof PowerSet)) {
            return new PowerSet(CartesianProductOfSets(((PowerSet) left).baseType(), ((PowerSet) right).baseType()));
        } else return new CartesianProduct(left, right);
    }

    public static PowerSet PowerSet(Type type){
        return new PowerSet(type);
    }
}
