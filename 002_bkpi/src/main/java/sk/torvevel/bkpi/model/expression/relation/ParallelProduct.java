/*
 * Types a product of two relations: the left operand is matched as P(T×U) and the right as P(V×W),
 * and the result pairs the first components and the second components. For example, P(A×B) and
 * P(C×D) give P((A×C)×(B×D)).
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class ParallelProduct extends BinaryExpression {

	/**
	 * The four resolvers are static, so every instance binds and reads the same ones inside its
	 * constructor.
	 */
	private static TypeResolver T=new TypeResolver();
	private static TypeResolver U=new TypeResolver();
	private static TypeResolver V=new TypeResolver();
	private static TypeResolver W=new TypeResolver();
	
	private static Type RELATION_TYPE1=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T, U));
	private static Type RELATION_TYPE2=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(V, W));
	
	public ParallelProduct(Expression left, Expression right) {
		super(left, right);
		typeCheckLeft(RELATION_TYPE1);
		typeCheckRight(RELATION_TYPE2);
		
		// The result is built from what T, U, V and W hold after the two checks, so both checks
		// must run first.
		type=TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(TypeBuilder.CartesianProduct(T.resolvedType(), V.resolvedType()), TypeBuilder.CartesianProduct(U.resolvedType(), W.resolvedType())));
	}

}
