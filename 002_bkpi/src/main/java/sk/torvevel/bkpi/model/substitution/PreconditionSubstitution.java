/*
 * Pairs a precondition predicate with the substitution it guards. Both are stored as given, with
 * no checks on either value, and are read back through getters.
 */
package sk.torvevel.bkpi.model.substitution;

import sk.torvevel.bkpi.model.predicate.Predicate;

/**
 * 
 * PRE <predicate> THEN <substitution> END
 *
 */
public class PreconditionSubstitution extends Substitution {
	
	private Predicate precondition;
	private Substitution substitution;
	
	/**
	 * A null precondition or substitution is accepted and returned later as null.
	 */
	public PreconditionSubstitution(Predicate precondition, Substitution substitution) {
		this.precondition = precondition;
		this.substitution = substitution;
	}
	
	public Predicate getPrecondition() {
		return precondition;
	}
	
	public Substitution getSubstitution() {
		return substitution;
	}
	
}
