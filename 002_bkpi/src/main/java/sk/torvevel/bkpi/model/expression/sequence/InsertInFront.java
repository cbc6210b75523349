/*
 * Types prepending an element to a sequence: the sequence is matched as P(Z×T), and the element
 * must be compatible with T's bound type. The result's element type is inferred from T and the
 * element. The operand types and the bound T are printed to standard output during the check.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class InsertInFront extends BinaryExpression {

	protected static TypeResolver T=new TypeResolver();
	private static Type SEQUENCE_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, T));

	public InsertInFront(Expression seq, Expression elem) {
		super(seq, elem);
		
		System.out.println("seq type: " +seq.type());
		System.out.println("elem type: " + elem.type());
		
		typeCheckLeft(SEQUENCE_TYPE);
		SEQUENCE_TYPE.resolveType(seq.type());
		System.out.println("INSERT resolved type: " + T.resolvedType());
		System.out.println("sequence type: " + seq.type());
		SEQUENCE_TYPE.resolveType(seq.type());
		System.out.println("later resolved type: " + T.resolvedType());
		if(!elem.type().isCompatibile(T.resolvedType())) throw new TypeCheckException("Expected element of type: " + T + ", but has: " + elem );
		
		// The result's element type comes from T's bound type inferred against the element's type,
		// not from the sequence's type as a whole as in InsertAtTail.
		type=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, T.resolvedType().inference(elem.type())));
	}

}
