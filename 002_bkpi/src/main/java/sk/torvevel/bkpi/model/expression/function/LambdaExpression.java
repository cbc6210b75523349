package sk.torvevel.bkpi.model.expression.function;

import java.util.List;

import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.predicate.Predicate;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

/**
 * Derives a lambda's type from its bound variables and body expression; the predicate does not
 * affect the type.
 */
public class LambdaExpression extends Expression {

	public LambdaExpression(
			List<LocalVariable> boundVariables, 
			Predicate predicate, 
			Expression expression) {
		// With no bound variables the type is simply the set of the body's type.
		if(boundVariables.size() == 0) {
			this.type = TypeBuilder.PowerSet(expression.type());
		} else {
			Type argumentType = boundVariables.get(0).type();
			// Argument types nest to the left: bound variables of types A, B, C with body type E
			// give PowerSet(CartesianProduct(CartesianProduct(CartesianProduct(A, B), C), E)).
			for (int i = 1; i < boundVariables.size(); i++) {
				argumentType = TypeBuilder.CartesianProduct(argumentType, boundVariables.get(i).type());
			}
			this.type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(argumentType, expression.type()));
		}
	}
	
}
