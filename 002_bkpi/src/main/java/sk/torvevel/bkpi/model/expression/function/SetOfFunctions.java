/*
 * Models a set of functions between two sets, tagged with one of seven function kinds. Both
 * operands must already have PowerSet types, and a TypeCheckException is thrown otherwise. The
 * node's type is built from the two operand types alone, so all seven kinds yield the same type.
 */
package sk.torvevel.bkpi.model.expression.function;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class SetOfFunctions extends BinaryExpression {

	public enum Function {
		PARTIAL_FUNCTIONS, 
		TOTAL_FUNCTIONS, 
		PARTIAL_INJECTIONS, 
		TOTAL_INJECTIONS, 
		PARTIAL_SURJECTIONS, 
		TOTAL_SURJECTIONS, 
		TOTAL_BIJECTIONS
	};

	private Function function;

	public SetOfFunctions(
			Function function, 
			Expression firstArgument, 
			Expression secondArgument) {
		super(firstArgument, secondArgument);
		if (!(firstArgument.type() instanceof PowerSet)) {
			throw new TypeCheckException("expected set type, got " + firstArgument.type());
		}
		if (!(secondArgument.type() instanceof PowerSet)) {
			throw new TypeCheckException("expected set type");
		}
		// The operand types themselves go into the pair: operands of types PowerSet(A) and
		// PowerSet(B) give PowerSet(CartesianProduct(PowerSet(A), PowerSet(B))).
		this.type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(firstArgument.type(), secondArgument.type()));
		this.function = function;
	}

}
