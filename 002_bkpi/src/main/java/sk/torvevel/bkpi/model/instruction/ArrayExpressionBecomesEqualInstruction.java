/*
 * Instruction node whose only state is one array expression.
 */
package sk.torvevel.bkpi.model.instruction;

import sk.torvevel.bkpi.model.term.ArrayExpression;

public class ArrayExpressionBecomesEqualInstruction extends Instruction {
	private ArrayExpression expression;

}
