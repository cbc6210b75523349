package sk.torvevel.bkpi.model.instruction;

/**
 * Substitution block in form "BEGIN S END" representing
 * the block instruction by <code>BlockInstruction</code>.
 * The substitution block usually comes as a body instruction
 * of while substitution loop
 * and usually contains aggregated instruction.
 *
 */
public class BlockInstruction extends Instruction {
	
	private Instruction substitution;
	
	/**
	 * The body is stored as given and may be null; no check is made.
	 */
	public BlockInstruction(Instruction substitution) {
		this.substitution = substitution;
	}
	
	public Instruction body() {
		return substitution;
	}

}
