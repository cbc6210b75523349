/*
 * Models the named primitive types as shared instances. Equality needs the same object, while
 * compatibility and subtyping also accept any GenericType. Inference returns this type when the
 * other side is generic or identical, and otherwise throws TypeCheckException.
 */
package sk.torvevel.bkpi.model.types;

/**
 * Represents basic data type.
 * 
 */
public class BasicType extends Type {

	public static final BasicType Z = new Z(null);
	public static final BasicType BOOL = new BasicType("BOOL");
	public static final BasicType STRING = new BasicType("STRING");

	private String name;

	/**
	 * Package-private, so new basic types come only from this package, as SetType does.
	 */
	BasicType(String name) {
		this.name = name;
	}

	@Override
	public boolean isCompatibile(Type type) {
		return this == type || type instanceof GenericType;
	}

	@Override
	public boolean isSubtype(Type type) {
		return (type instanceof GenericType) || this == type;
	}

	@Override
	public boolean isEqual(Type type) {
		return this == type;
	}

	@Override
	public final boolean containsGenricType() {
		return false;
	}

	@Override
	public boolean contains(Type type) {
		// With no component types, containment reduces to equality.
		return this.isEqual(type);
	}

	@Override
	public Type inference(Type type) {
		if (type instanceof GenericType) return this;
		if (this.isEqual(type)) return this;
		else throw new TypeCheckException("union failed: " + this + " and " + type);
	}

	@Override
	public String toString() {
		return name;
	}
}
