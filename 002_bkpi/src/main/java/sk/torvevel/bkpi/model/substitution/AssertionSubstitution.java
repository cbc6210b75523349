/*
 * Pairs an assertion predicate with the substitution it guards, and exposes each through a getter.
 */
package sk.torvevel.bkpi.model.substitution;

import sk.torvevel.bkpi.model.predicate.Predicate;

/**
 * ASSERT <predicate> THEN <substitution> END
 */
public class AssertionSubstitution extends Substitution {
	private Predicate assertion;
	private Substitution substitution;
	
	/**
	 * Neither argument is checked, so null values are stored as given.
	 */
	public AssertionSubstitution(Predicate assertion, Substitution substitution) {
		this.assertion = assertion;
		this.substitution = substitution;
	}
	
	public  Predicate getAssertion() {
		return assertion;
	}
	
	public Substitution getSubstitution() {
		return substitution;
	}
}
