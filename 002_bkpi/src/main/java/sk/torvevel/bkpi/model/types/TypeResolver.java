/*
 * A generic type that captures the type it meets: isCompatibile, isSubtype and resolveType each
 * overwrite resolvedType with their argument, so the last call wins. toString prints the captured
 * type, or ? while it is null or this resolver.
 */
package sk.torvevel.bkpi.model.types;

public final class TypeResolver extends GenericType {

    Type resolvedType = TypeResolver.GENERIC;

    public Type resolvedType() {
        return resolvedType;
    }

    @Override
    public boolean isEqual(Type type) {
        return this == type;
    }

    @Override
    public final boolean isCompatibile(Type type) {
        this.resolvedType = type;
        return true;
    }

    @Override
    public boolean isSubtype(Type type) {
        // Stores the argument in any case, but returns true only when that argument is itself
        // generic.
        return (this.resolvedType = type) instanceof GenericType;
    }

    @Override
    public void resolveType(Type type) {
        this.resolvedType = type;
    }

    @Override
    public String toString() {
        return this.resolvedType != null && (resolvedType != this) ?
                this.resolvedType.toString() : "?";
    }
}
