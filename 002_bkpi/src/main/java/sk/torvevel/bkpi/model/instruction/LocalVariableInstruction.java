package sk.torvevel.bkpi.model.instruction;

import java.util.List;

import sk.torvevel.bkpi.model.data.LocalVariable;

/**
 * Substitution block in form "VAR z,y,... IN S END" representing
 * the local variable instruction by <code>LocalVariableInstruction</code>.
 * The substitution block usually comes as a body instruction
 * after  LOCAL z,y,... and usually contains aggregated instruction.
 *
 */
public class LocalVariableInstruction extends Instruction {
	
	private List<LocalVariable> localVariables;
	private Instruction substitution;
	
	/**
	 * Both arguments are stored as given, without copying or null checks.
	 */
	public LocalVariableInstruction(List<LocalVariable> localVariables, Instruction substitution) {
		this.localVariables = localVariables;
		this.substitution = substitution;
	}
	
	public List<LocalVariable> localVariables() {
		return localVariables;
	}
	
	public Instruction substitution() {
		return substitution;
	}
	
	@Override
	public String toString(){
		// The list prints in its own toString form, followed by the body.
		return localVariables + " substitution: " + substitution;
	}

}
