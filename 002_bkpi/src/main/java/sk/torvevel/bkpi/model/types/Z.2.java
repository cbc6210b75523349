package sk.torvevel.bkpi.model.types;

import sk.torvevel.bkpi.model.expression.IntervalExpression;

public class Z extends BasicType{
	
	private IntervalExpression interval;
	
	public Z(IntervalExpression interval) {
		super("Z");
		this.interval = interval;
	}
	
	public IntervalExpression interval(){
		return interval;
	}

     @Override
     public boolean isCompatibile(Type t) {
          // Any Z matches any other Z; intervals are ignored in all comparisons.
          if((t instanceof Z) || (t instanceof GenericType))
                return true;
          else return false;
     }

     @Override
     public boolean isSubtype(Type t) {
          if((t instanceof GenericType) || (t instanceof Z))
                return true;
          else return false;
     }

     @Override
     public boolean isEqual(Type t) {
    	return (t instanceof Z);
     }

     @Override
     public boolean contains(Type type) {
          return isEqual(type);
     }

     @Override
     public Type inference(Type t) {
          if(t instanceof GenericType)
                return this;
          
          else if(isEqual(t))
               return this;
          else throw new TypeCheckException("union failed: "+this+" and "+t);
     }
     
     @Override
     public String toString() {
    	 // Example: a Z with an interval prints as "Z[" + interval + "]"; without one, plain "Z".
    	 return (interval != null)?"Z["+this.interval+"]" : super.toString();
     }
}
