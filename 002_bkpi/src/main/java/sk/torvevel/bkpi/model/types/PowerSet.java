/*
 * Represents the set-of type over a base type and hands each query to that base. Two power sets
 * are equal, compatible or subtype-related when their bases are, and a GenericType also passes the
 * looser two. The constructor is package-private and refuses null, so instances come from
 * TypeBuilder or CartesianProduct.instance. Inference and replace wrap the base's result in a new
 * power set.
 */
package sk.torvevel.bkpi.model.types;

public final class PowerSet extends Type {

	private Type set;

	/**
	 * use static method TypeBuilder.PowerSet instead
	 */
	PowerSet(Type type) {
		if(type == null) throw new NullPointerException("Type cannot be null");
		this.set = type;
	}

	public Type baseType() {
		return set;
	}

	@Override
	public boolean isEqual(Type type) {
		if (type instanceof PowerSet) return set.isEqual(((PowerSet) type).baseType());
		else return false;
	}

	@Override
	public final boolean isCompatibile(Type type) {
        return type instanceof PowerSet ? set.isCompatibile(((PowerSet) type).baseType()) : type instanceof GenericType;
    }

	@Override
    public boolean isSubtype(Type type) {
        if (type instanceof PowerSet) return set.isSubtype(((PowerSet) type).set);
        else return (type instanceof GenericType);
    }

    @Override
    public void resolveType(Type type) {
        // A TypeResolver argument is recorded by the inherited step and, being a GenericType,
        // falls through the checks without an exception.
        super.resolveType(type);
        if (type instanceof PowerSet) {
            set.resolveType(((PowerSet) type).set);
        } else if (!(type instanceof GenericType)) throw new TypeCheckException("incompatibile types");
    }

    @Override
    public boolean containsGenricType() {
        return set.containsGenricType();
    }

    @Override
    public boolean contains(Type type) {
        // PowerSet(BOOL) contains itself and BOOL.
        return this.isEqual(type) || set.contains(type);
    }

    @Override
    public Type inference(Type type) {
        if(type instanceof PowerSet)
            return TypeBuilder.PowerSet(set.inference(((PowerSet) type).baseType()));
        if(type instanceof GenericType)
            return this;
        throw new TypeCheckException("inference of " + this + " and " + type + "faild");
    }

    @Override
    public Type replace(Type type, Type replacement) {
        // An unchanged base comes back as the same object; then the whole set is matched against
        // type by the inherited replace, otherwise a new set wraps the new base.
        Type newSet = set.replace(type, replacement);
        if (newSet != set) return TypeBuilder.PowerSet(newSet);
        else return super.replace(type, replacement);
    }

	@Override
	public String toString() {
		return "PowerSet(" + set + ")";
	}
}
