/*
 * Loop instruction node that holds its condition, body instruction, invariant predicate and
 * variant expression. All four are set once by the constructor and read back through same-named
 * accessors, and the class evaluates none of them itself.
 */
package sk.torvevel.bkpi.model.instruction;

import sk.torvevel.bkpi.model.condition.Condition;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.predicate.Predicate;

public class WhileInstruction extends Instruction {
	
	private Condition condition;
	private Instruction body;
	private Predicate invariant;
	private Expression variant;
	
	/**
	 * References are stored without checks or copies, so a null part comes back as null from its
	 * accessor.
	 */
	public WhileInstruction(Condition condition, Instruction body, Predicate invariant, Expression variant) {
		this.condition = condition;
		this.body = body;
		this.invariant = invariant;
		this.variant = variant;
	}
	
	public Condition condition() {
		return condition;
	}
	
	public Instruction body() {
		return body;
	}
	
	public Predicate invariant() {
		return invariant;
	}
	
	public Expression variant() {
		return variant;
	}

}
