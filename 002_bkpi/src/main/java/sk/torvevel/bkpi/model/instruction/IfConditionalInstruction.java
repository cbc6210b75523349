/*
 * Models an if instruction as one required branch, any number of elsif branches and an optional
 * else instruction. Each branch holds a condition and the instruction it guards. The constructors
 * chain, each one adding a part to the previous constructor's result.
 */
package sk.torvevel.bkpi.model.instruction;

import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.condition.Condition;

public class IfConditionalInstruction extends Instruction {
	
	private Branch ifBranch;
	/**
	 * Defaults to an empty list, so elseifBranches() never returns null, even when null is passed
	 * to the constructor.
	 */
	private List<Branch> elseifBranches = Collections.emptyList();
	private Instruction elseSubstitution;

	public IfConditionalInstruction(Branch ifBranch) {
		this.ifBranch = ifBranch;
	}
	
	public IfConditionalInstruction(Branch ifBranch, List<Branch> elseifBranches) {
		this(ifBranch);
		this.elseifBranches = (elseifBranches != null) ? elseifBranches : Collections.<Branch>emptyList();
	} 
	
	public IfConditionalInstruction(Branch ifBranch, List<Branch> elseifBranches, Instruction elseSubstitution) {
		this(ifBranch, elseifBranches);
		this.elseSubstitution = elseSubstitution;
	}
	
	public Branch ifBranch() {
		return ifBranch;
	}
	
	public List<Branch> elseifBranches() {
		return elseifBranches;
	}
	
	/**
	 * Returns null when no else instruction was given.
	 */
	public Instruction elseBranch() {
		return elseSubstitution;
	}
	
	
	public static class Branch {
		private Condition condition;
		private Instruction substitution;
		
		public Branch(Condition condition, Instruction substitution) {
			this.condition = condition;
			this.substitution = substitution;
		}
		
		public Condition condition() {
			return condition;
		}
		
		public Instruction substitution() {
			return substitution;
		}
	}
}
