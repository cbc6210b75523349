/*
 * Models a case instruction: a selector value, at least two branches, and an optional else
 * instruction. Each branch pairs one or more literal constants with an instruction. The else
 * instruction stays null when the two-argument constructor is used.
 */
package sk.torvevel.bkpi.model.instruction;

import java.util.List;

import sk.torvevel.bkpi.model.data.B0DataValue;

public class CaseConditionalInstruction extends Instruction {
	private B0DataValue expression;
	
	/**
	 * pairs of literal constant tuple and substitution
	 */
	private List<Branch> alternatives;
	private Instruction elseSubstitution;
	
	
	public CaseConditionalInstruction(B0DataValue expression, List<Branch> alternatives) {
		this.expression = expression;
		// Fewer than two branches throws IllegalArgumentException before the list is stored. The
		// three-argument constructor runs this check first as well.
		if(alternatives.size() < 2)  throw new IllegalArgumentException();
		this.alternatives = alternatives;
	}
	
	public CaseConditionalInstruction(B0DataValue expression, List<Branch> alternatives, Instruction elseSubstitution) {		
		this(expression, alternatives);
		this.elseSubstitution = elseSubstitution;
	}
	
	public B0DataValue expression() {
		return expression;
	}
	
	public List<Branch> branches() {
		return alternatives;
	}
	
	public Instruction elseSubstitution() {
		return elseSubstitution;
	}
	
	
	public static class Branch {
		private List<B0DataValue> literalConstants;
		private Instruction substitution;
		
		public List<B0DataValue> literalConstants() {
			return literalConstants;
		}
		
		public Instruction substitution() {
			return substitution;
		}
		
		public Branch(List<B0DataValue> literalConstants, Instruction substitution) {
			// A branch with no literal constants is rejected with IllegalArgumentException.
			if(literalConstants.size() <= 0) throw new IllegalArgumentException();
			this.literalConstants = literalConstants;
			this.substitution = substitution;
		}
	}
	
}
