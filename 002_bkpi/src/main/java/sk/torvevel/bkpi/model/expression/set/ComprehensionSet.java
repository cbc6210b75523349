/*
 * Types a set given by bound variables and a predicate as a power set of the variables' combined
 * type. The predicate is stored but takes no part in typing.
 */
package sk.torvevel.bkpi.model.expression.set;

import java.util.List;

import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.predicate.Predicate;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class ComprehensionSet extends Expression { // {x, y|P(x, y)}
	private List<LocalVariable> variables;
	private Predicate predicate;
	public ComprehensionSet(List<LocalVariable> variables, Predicate predicate) {
		if(variables.size() < 1) {
			throw new IllegalArgumentException("At least one variable is needed");
		}
		Type t = variables.get(0).type();
		// Products nest to the left: variables of types A, B and C give
		// CartesianProduct(CartesianProduct(A, B), C).
		for(int i = 1; i < variables.size(); i++) {
			t = TypeBuilder.CartesianProduct(t, variables.get(i).type());
		}
		type = TypeBuilder.PowerSet(t);
		this.variables = variables;
		this.predicate = predicate;
	}
}
