/*
 * Represents an integer-typed expression built from a list of local variables, a predicate and a
 * body expression. The constructor prints the body and its type, passes the body to typeCheck
 * against Z, then stores all three parts and fixes its own type to Z.
 */
package sk.torvevel.bkpi.model.expression.arithmetical;

import java.util.List;

import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.predicate.Predicate;
import sk.torvevel.bkpi.model.types.BasicType;

public class GeneralizedExpression extends Expression {

	private List<LocalVariable> variables;
	private Predicate predicate;
	private Expression expression;

	public GeneralizedExpression(List<LocalVariable> variables, Predicate predicate, Expression expression) {
		super();
		System.out.println(expression + " type: " + expression.type());
		expression.typeCheck(BasicType.Z);
		this.variables = variables;
		this.predicate = predicate;
		this.expression = expression;
		// Only the body is checked; the variables and predicate are stored as given.
		this.type = BasicType.Z;
	}

}
