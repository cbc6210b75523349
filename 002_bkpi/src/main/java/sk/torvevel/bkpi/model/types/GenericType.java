/*
 * Represents the unknown type, printed ?: compatible with everything, a subtype only of a generic
 * type, equal only to itself, and in inference it simply yields the other type. Its identity check
 * keeps GENERIC and TypeBuilder.GENERIC unequal.
 */
package sk.torvevel.bkpi.model.types;

public class GenericType extends Type{

    public static GenericType GENERIC = new GenericType();

    GenericType(){}

    @Override
    public boolean isEqual(Type type) {
        return this == type;
    }

    @Override
    public boolean isCompatibile(Type type) {
        return true;
    }

    @Override
    public boolean isSubtype(Type type) {
        return type instanceof GenericType;
    }

    @Override
    public boolean containsGenricType() {
        return true;
    }

    @Override
    public boolean contains(Type type) {
        return this.isEqual(type);
    }

    @Override
    public Type inference(Type type) {
        return type;
    }

    @Override
    public String toString(){
        return "?";
    }
}
