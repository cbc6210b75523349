/*
 * Types joining two sequences: each operand is matched as a Z-indexed set, which binds T1 and T2
 * to the element types. These must be compatible, and the result takes the first sequence's type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class SequenceConcatenation extends BinaryExpression{
	
	private static TypeResolver T1=new TypeResolver();
	private static TypeResolver T2=new TypeResolver();
	private static Type SEQUENCE_TYPE1=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, T1));
	private static Type SEQUENCE_TYPE2=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, T2));
	
	public SequenceConcatenation(Expression seq1, Expression seq2) {
		super(seq1, seq2);
		
		typeCheckLeft(SEQUENCE_TYPE1);
		typeCheckRight(SEQUENCE_TYPE2);
		
		// Separate resolvers let the two sequences bind different element types, so P(Z×A) and
		// P(Z×B) pass only if A is compatible with B.
		if(!T1.resolvedType().isCompatibile(T2.resolvedType())) throw new TypeCheckException("Incompatibile sequences for concatenation: " + T1 + " and " + T2);
		
		type=seq1.type();
	}

}
