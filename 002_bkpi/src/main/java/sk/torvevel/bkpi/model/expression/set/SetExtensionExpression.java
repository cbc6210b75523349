/*
 * Types an explicit set of elements as a power set of their common element type. It folds
 * compatibility checks and type inference left to right over the list.
 */
package sk.torvevel.bkpi.model.expression.set;

import java.util.List;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class SetExtensionExpression extends Expression {
	private List<Expression> expressions;
	
	public SetExtensionExpression(List<Expression> expressions) {
		// An empty list makes get(0) throw IndexOutOfBoundsException. A single element gives the
		// power set of its own type.
		Type t = expressions.get(0).type();
		for(int i = 1; i < expressions.size(); i++) {
			if(!t.isCompatibile(expressions.get(i).type())) {
				throw new TypeCheckException("incompatibile types in set extension expression: " + t + " and " + expressions.get(i).type());
			}
			t = t.inference(expressions.get(i).type());
		}
		type = TypeBuilder.PowerSet(t);
	}
}
