/*
 * Types the range of a relation: the operand is matched as P(GENERIC×V), which binds V to the
 * second component, and the result is P(V), so P(A×B) gives P(B).
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class RangeExpression extends Expression{

	private static TypeResolver V=new TypeResolver();
	
	private static Type RELATION_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.GENERIC, V));
	
	public RangeExpression(Expression expression) {
		expression.typeCheckAndResolve(RELATION_TYPE);
		
		type=TypeBuilder.PowerSet(V.resolvedType());
	}

}
