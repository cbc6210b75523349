package sk.torvevel.bkpi.model.instruction;

import java.util.List;

/**
 * Substitution sequence I1; I2; ... Iq.
 * representing
 * the sequence instruction by <code>SequenceInstruction</code>.
 * The substitution sequence usually comes as a part of <code>BlockInstruction</code> class.
 *
 */
public class SequenceInstruction extends Instruction {
	
	private List<Instruction> instructions;
	
	/**
	 * The list is stored by reference, so later changes by the caller show through instructions().
	 */
	public SequenceInstruction(List<Instruction> instructions) {
		this.instructions = instructions;
	}
	
	public List<Instruction> instructions() {
		return instructions;
	}
	
	@Override
	public String toString(){
		return instructions.toString();
	}

}
