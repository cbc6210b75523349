/*
 * Types the image of a set under a relation. Relation PowerSet(CartesianProduct(A, B)) and set
 * PowerSet(A) give PowerSet(B). The set is checked against the relation's resolved source type.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class Image extends Expression {
	
	private TypeResolver T = new TypeResolver();
	private TypeResolver V = new TypeResolver();
	private Type RELATION_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T, V));
	
	public Image(Expression relation, Expression set) {
		relation.typeCheckAndResolve(RELATION_TYPE);
		set.typeCheck(TypeBuilder.PowerSet(T.resolvedType()));
		this.type = TypeBuilder.PowerSet(V.resolvedType());
	}

}
