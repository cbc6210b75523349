/*
 * Types appending an element to a sequence: the left operand is matched as P(Z×T), and the
 * element's type must be compatible with T's bound type. The result is the sequence's type.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class InsertAtTail extends BinaryExpression{

	private static TypeResolver T=new TypeResolver();
	private static Type SEQUENCE_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, T));
	
	public InsertAtTail(Expression seq, Expression elem){
		super(seq, elem);
		typeCheckLeft(SEQUENCE_TYPE);
		// With a sequence of P(Z×A), the element must be compatible with A, or a
		// TypeCheckException names the expected type and the element.
		if(!elem.type().isCompatibile(T.resolvedType())) throw new TypeCheckException("Expected element of type: " + T + ", but has: " + elem );
		
		type=seq.type();
	}
}
