/*
 * Types the application of a relation to an argument. The function is matched against a set of
 * pairs built from T1 and T2. The argument must then check against T1's resolved type, and the
 * node takes T2's resolved type. Both resolved types are read only after that match.
 */
package sk.torvevel.bkpi.model.expression.function;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class FunctionEvaluation extends Expression {

	private Expression function;
	private Expression argument;

	/**
	 * These are instance fields, so each node builds its own resolvers. Initializers run before
	 * the constructor body, so FUNCTION_TYPE exists before it is matched.
	 */
	TypeResolver T1 = new TypeResolver();
	TypeResolver T2 = new TypeResolver();
	Type FUNCTION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1, T2));

	public FunctionEvaluation(Expression function, Expression argument) {
		function.typeCheckAndResolve(FUNCTION_TYPE);
		argument.typeCheck(T1.resolvedType());
		this.type = T2.resolvedType();
		this.function = function;
		this.argument = argument;
	}
	
	@Override
	public String toString() {
		return "FunctionEvaluation [function: " + function + " argument: " + argument;
	}

}
