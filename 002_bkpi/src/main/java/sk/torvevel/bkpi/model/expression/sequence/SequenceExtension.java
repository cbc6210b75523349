/*
 * Builds a sequence expression from a list of element expressions, typed as a set of pairs from
 * integers to the elements' type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import java.util.List;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class SequenceExtension extends Expression {

	private List<Expression> expressions;
	
	public SequenceExtension(List<Expression> expressions) {
		super();
		
		this.expressions = expressions;
		
		// The element type is taken from the first expression alone, so an empty list makes get(0)
		// throw.
		type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, expressions.get(0).type()));
	}
}
