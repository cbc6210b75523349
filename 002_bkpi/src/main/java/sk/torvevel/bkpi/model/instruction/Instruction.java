package sk.torvevel.bkpi.model.instruction;

/**
 * Common base type for all instruction nodes; it declares no members.
 */
public abstract class Instruction {
	
	/**
	 * Represent the basic abstract class for all B0 instructions.
	 */		

}
