package sk.torvevel.bkpi.model.predicate;

import java.util.Map;

public abstract class Predicate {
	
	/**
	 * Represent the basic abstract class for all logical predicates in B0.
	 */
	
	public abstract Predicate instance(Map<Object, Object> substitution);


}
