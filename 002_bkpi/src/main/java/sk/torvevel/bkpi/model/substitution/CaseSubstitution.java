/*
 * Models a case over an expression as a list of branches, each labelled by literal data values,
 * plus an else substitution. The constructors enforce minimum list sizes and throw
 * IllegalArgumentException otherwise.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.expression.Expression;

public class CaseSubstitution extends Substitution {
	private Expression expression;
	private List<Branch> alternatives;
	private Substitution elseSubstitution;
		
	/**
	 * Inside this class, List<Branch> means these literal-labelled branches rather than the
	 * package-level predicate Branch.
	 */
	public static class Branch {
		private List<B0DataValue> literalConstants;
		private Substitution substitution;
		
		public List<B0DataValue> literalConstants() {
			return literalConstants;
		}
		
		public Substitution substitution() {
			return substitution;
		}
		
		public Branch(List<B0DataValue> literalConstants,
					  Substitution substitution) {
			// An empty label list is rejected, and a null list fails at size() with
			// NullPointerException.
			if (literalConstants.size() > 0) {
				this.literalConstants = literalConstants;
				this.substitution = substitution;
			} else {
				throw new IllegalArgumentException();	
			}
		}
	}
	
	public CaseSubstitution(Expression expression, 
							List<Branch> alternatives,
							Substitution elseSubstitution) {
		this.expression = expression;
		// Two or more branches are required, so a list with one branch throws, while
		// elseSubstitution is not checked.
		if (alternatives.size() >= 2) {
			this.alternatives = alternatives;
			this.elseSubstitution = elseSubstitution;
		} else {
			throw new IllegalArgumentException();
		}		
	}
	
	public Expression expression() {
		return expression;
	}
	
	public List<Branch> branches() {
		return alternatives;
	}
	
	public Substitution elseSubstitution() {
		return elseSubstitution;
	}
}
