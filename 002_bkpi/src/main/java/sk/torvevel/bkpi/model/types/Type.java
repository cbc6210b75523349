/*
 * Abstract base of all types, declaring equality, compatibility, subtype, containment and
 * inference queries. By default resolveType records this type into a TypeResolver argument, and
 * replace swaps in the replacement when this type equals the searched one.
 */
package sk.torvevel.bkpi.model.types;

public abstract class Type {

    public abstract boolean isEqual(Type type);

    public abstract boolean isCompatibile(Type type);

    public abstract boolean isSubtype(Type type);

    public void resolveType(Type type) {
        if (type instanceof TypeResolver) {
            ((TypeResolver) type).resolvedType = this;
        }
    }

    public abstract boolean containsGenricType();

    public abstract boolean contains(Type type);

    public abstract Type inference(Type type);

    public Type replace(Type type, Type replacement){
        return  isEqual(type)? replacement:this;
    }
}
