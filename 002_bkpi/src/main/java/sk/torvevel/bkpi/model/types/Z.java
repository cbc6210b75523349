/*
 * Type for the basic type named "Z", which may carry an interval expression that only changes how
 * it prints. Compatibility, subtyping and inference accept another Z or any GenericType, while
 * equality and contains accept only another Z.
 */
package sk.torvevel.bkpi.model.types;

import sk.torvevel.bkpi.model.expression.IntervalExpression;

public class Z extends BasicType {
	private IntervalExpression interval;
	
	public Z(IntervalExpression interval) {
		super("Z");
		this.interval = interval;
	}
	
	public IntervalExpression interval() { return interval; }
	
	@Override
	public boolean isCompatibile(Type type) {
		return type instanceof Z || type instanceof GenericType;
	}
	
	@Override
	public boolean isSubtype(Type type) {
		return type instanceof GenericType|| type instanceof Z;
	}
	
	@Override
	public boolean isEqual(Type type) {
		return type instanceof Z;
	}
	
	@Override
	public boolean contains(Type type) {
		return isEqual(type);
	}
	
	@Override
	public Type inference(Type type) {
		if(type instanceof GenericType) return this;
		if(isEqual(type)) return this;
		throw new TypeCheckException("union failed: " + this + " and " + type);
	}
	
	@Override
	public String toString() {
		return interval != null ? "Z[" + interval + "]" : super.toString();
	}
}
