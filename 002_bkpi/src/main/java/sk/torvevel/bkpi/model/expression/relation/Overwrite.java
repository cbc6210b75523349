/*
 * Type-checks a binary expression over two relations: both operands must be sets of pairs, and
 * their types must be equal, in which case the result has the left operand's type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class Overwrite extends BinaryExpression {

	private TypeResolver T1=new TypeResolver();
	private TypeResolver T2=new TypeResolver();
	private TypeResolver V1=new TypeResolver();
	private TypeResolver V2=new TypeResolver();
	private Type RELATION_TYPE1=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1, V1));
	private Type RELATION_TYPE2=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T2, V2));

	/**
	 * This is the shape both operands are checked against: a power set of pairs whose two
	 * components are GENERIC.
	 */
	private static Type RELATION_TYPE=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.GENERIC, TypeBuilder.GENERIC));
	
	public Overwrite(Expression left, Expression right) {
		super(left, right);
		
		left.typeCheck(RELATION_TYPE);
		right.typeCheck(RELATION_TYPE);
		
		// Equal types are required, so a left of P(A×B) against a right of P(A×C) stops here with
		// a TypeCheckException.
		if(!left.type().isEqual(right.type())) throw new TypeCheckException("Relations has incobatibile types");
		type=left.type();
	}

}
