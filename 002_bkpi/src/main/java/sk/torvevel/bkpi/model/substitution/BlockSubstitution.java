/*
 * Wraps a single inner substitution, which the constructor stores and the getter returns
 * unchanged.
 */
package sk.torvevel.bkpi.model.substitution;

/**
 * 
 * BEGIN <subst> END
 *
 */
public class BlockSubstitution extends  Substitution {
	private Substitution substitution;
	
	public BlockSubstitution(Substitution substitution) {
		this.substitution = substitution;
	}
	
	public Substitution getSubstitution() {
		return substitution;
	}
}
