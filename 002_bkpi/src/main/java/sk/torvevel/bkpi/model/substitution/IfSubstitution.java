/*
 * Models an if, elsif and else substitution as a first branch, a list of further branches and an
 * optional else part.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.Collections;
import java.util.List;

public class IfSubstitution extends Substitution{
	
	private Branch ifBranch;
	private List<Branch> elseifBranches;
	private Substitution elseSubstitution;
	
	public IfSubstitution(Branch ifBranch) {
		this.elseifBranches = Collections.emptyList();
		this.ifBranch = ifBranch;
	}
	
	public IfSubstitution(Branch ifBranch, List<Branch> elseifBranches) {
		// The constructors chain, so elseifBranches is never null: a null argument becomes an
		// empty list.
		this(ifBranch);
		this.elseifBranches = elseifBranches != null ? elseifBranches : Collections.<Branch>emptyList();
	}
	
	public IfSubstitution(Branch ifBranch, List<Branch> elseifBranches, Substitution elseSubstitution) {
		this(ifBranch, elseifBranches);
		this.elseSubstitution = elseSubstitution;
	}
	
	public Branch ifBranch() {
		return this.ifBranch;
	}
	
	public List<Branch> elseifBranches() {
		return this.elseifBranches;
	}
	
	/**
	 * Null unless the three-argument constructor was used.
	 */
	public Substitution elseSubstitution() {
		return this.elseSubstitution;
	}

}
