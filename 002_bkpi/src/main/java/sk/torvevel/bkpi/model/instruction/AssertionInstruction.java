/*
 * Instruction node that pairs a predicate with a nested instruction, both supplied once through
 * the constructor.
 */
package sk.torvevel.bkpi.model.instruction;

import sk.torvevel.bkpi.model.predicate.Predicate;

public class AssertionInstruction extends Instruction {
	
	private Predicate predicate; 
	private Instruction substitution;
	
	/**
	 * Both arguments are stored as given, with no null check.
	 */
	public AssertionInstruction(Predicate predicate, Instruction substitution) {
		this.predicate = predicate;
		this.substitution = substitution;
	}

}
