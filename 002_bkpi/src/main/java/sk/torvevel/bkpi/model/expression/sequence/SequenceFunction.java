/*
 * Base for expressions that take one sequence argument; the constructor type-checks that argument
 * against a sequence type whose element type is an open TypeResolver.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public abstract class SequenceFunction extends Expression {

	protected TypeResolver elementType = new TypeResolver();

	/**
	 * Declared after elementType so that field is already set when this initialiser runs;
	 * reversing the order would pass null.
	 */
	private Type SEQUENCE_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, elementType));

	protected Expression argument;

	
	public SequenceFunction(Expression argument) {
		super();
		
		// The check runs before the argument is stored.
		argument.typeCheckAndResolve(SEQUENCE_TYPE);
		
		this.argument = argument;
	}
}
