/*
 * Holds a guard predicate and the substitution tied to it, and SelectSubstitution keeps a list of
 * these as its choices.
 */
package sk.torvevel.bkpi.model.substitution;

import sk.torvevel.bkpi.model.predicate.Predicate;

/**
 * CaseSubstitution declares its own nested Branch, which shadows this class inside it.
 */
public class Branch  {
	private Predicate condition;
	private Substitution substitution;
	
	public Branch(Predicate condition, Substitution substitution)  {
		this.condition = condition;
		this.substitution = substitution;
	}
	
	public Predicate condition() {
		return condition;
	}
	
	public Substitution substitution() {
		return substitution;
	}
}
