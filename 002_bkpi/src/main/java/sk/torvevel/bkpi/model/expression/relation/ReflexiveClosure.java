/*
 * Types a closure over a relation whose two sides share one type: the operand is matched as
 * P(T1×T2) and the result is the operand's own type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class ReflexiveClosure extends Expression{
	
	private static TypeResolver T1=new TypeResolver();
	private static TypeResolver T2=new TypeResolver();
	
	private static Type RELATION_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1, T2));

	public ReflexiveClosure(Expression expression) {
		// Binding T1 and T2 here lets the check below compare the two component types, so P(A×A)
		// passes and P(A×B) fails.
		expression.typeCheckAndResolve(RELATION_TYPE);
		
		// A mismatch is thrown with an empty message.
		if(!T1.resolvedType().isEqual(T2.resolvedType())) throw new TypeCheckException("");
		this.type = expression.type();
	}

}
