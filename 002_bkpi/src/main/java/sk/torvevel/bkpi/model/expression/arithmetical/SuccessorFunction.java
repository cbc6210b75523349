/*
 * An operand-free expression typed as the power set of Z × Z pairs, a relation on integers.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class SuccessorFunction extends Expression {

	public SuccessorFunction() {
		this.type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, BasicType.Z));
	}

}
