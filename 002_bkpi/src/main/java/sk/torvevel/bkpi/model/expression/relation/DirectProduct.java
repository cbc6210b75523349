/*
 * Types the direct product of two relations that share a source type. Left
 * PowerSet(CartesianProduct(A, B)) and right PowerSet(CartesianProduct(A, C)) give
 * PowerSet(CartesianProduct(A, CartesianProduct(B, C))). The resolvers and patterns are static, so
 * all instances share them.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class DirectProduct extends BinaryExpression {
	
	private static TypeResolver T1 = new TypeResolver();
	private static TypeResolver T2 = new TypeResolver();
	private static TypeResolver U = new TypeResolver();
	private static TypeResolver V = new TypeResolver();
	private static Type RELATION_TYPE1 = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1, U));
	private static Type RELATION_TYPE2 = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T2, V));
	
	public DirectProduct(Expression left, Expression right) {
		super(left, right);
		typeCheckLeft(RELATION_TYPE1);
		typeCheckRight(RELATION_TYPE2);
		// Only the source types are compared; the targets may differ freely.
		if(!T1.resolvedType().isCompatibile(T2.resolvedType())) {
			throw new TypeCheckException("Incompatibile types for Direct Product: " + T1 + " and " + T2);
		}
		// The two targets are paired in operand order, left target first.
		this.type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T1.resolvedType(), TypeBuilder.CartesianProduct(U.resolvedType(), V.resolvedType())));
	}

}
