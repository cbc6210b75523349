package sk.torvevel.bkpi.model.instruction;

/**
 * Identity substitution representing the identity instruction by <code>IdentityInstruction</code> class.
 */
public class IdentityInstruction extends Instruction {
	
	/**
	 * Shared single instance; the private constructor prevents any others, so reference comparison
	 * identifies the identity substitution.
	 */
	public static IdentityInstruction IDENTITY_INSTRUCTION = new IdentityInstruction();
	
	private IdentityInstruction() {
	}

}
