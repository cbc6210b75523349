/*
 * Types a function over a sequence of sequences, where a sequence is a set of Z-indexed pairs: the
 * operand must match P(Z×P(Z×U)), and the result is the flat sequence type P(Z×U).
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class GeneralConcatenation extends Expression {

	protected TypeResolver U=new TypeResolver();
	private Type SEQUENCE_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, U));
	/**
	 * SEQUENCE_TYPE is nested as the element here, so one check binds U to the inner element type;
	 * P(Z×P(Z×A)) binds A.
	 */
	private Type SEQUENCE_OF_SEQUENCES_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, SEQUENCE_TYPE));
	
	public GeneralConcatenation(Expression arg) {
		arg.typeCheckAndResolve(SEQUENCE_OF_SEQUENCES_TYPE);
		
		type=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, U.resolvedType()));
	}
}
