/*
 * Types a quantified intersection from its sets expression alone. That expression must check as a
 * power set of the generic type, and its type becomes the node's type.
 */
package sk.torvevel.bkpi.model.expression.set;

import java.util.List;

import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.predicate.Predicate;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class QuantifiedIntersection extends Expression {

	public QuantifiedIntersection(List<LocalVariable> variables, Predicate pred, Expression setsExpr) {
		setsExpr.typeCheck(TypeBuilder.PowerSet(TypeBuilder.GENERIC));
		type = setsExpr.type();
	}
	
}
