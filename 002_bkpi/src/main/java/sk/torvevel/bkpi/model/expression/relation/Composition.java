/*
 * Types the composition of two relations. Each operand must be compatible with a set of pairs, and
 * the left's target must be compatible with the right's source. Left PowerSet(CartesianProduct(A,
 * B)) and right PowerSet(CartesianProduct(B, C)) give PowerSet(CartesianProduct(A, C)). The check
 * first reads component types straight from the operand types, then resolves them through the
 * static patterns.
 */
package sk.torvevel.bkpi.model.expression.relation;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.CartesianProduct;
import sk.torvevel.bkpi.model.types.GenericType;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class Composition extends BinaryExpression {

	private static TypeResolver T = new TypeResolver();
	
	private static TypeResolver U1 = new TypeResolver();
	private static TypeResolver U2 = new TypeResolver();
	
	private static TypeResolver V = new TypeResolver();
	private static Type RELATION_TYPE1 = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T, U1));
	private static Type RELATION_TYPE2 = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(U2, V));
	
	public Composition(Expression left, Expression right) {
		super(left, right);
		// These start as GENERIC and are replaced only when an operand's type is literally a
		// PowerSet of a CartesianProduct; a merely compatible type leaves them GENERIC.
		Type typeT = GenericType.GENERIC;
		Type typeU1 = GenericType.GENERIC;
		Type typeU2 = GenericType.GENERIC;
		Type typeV = GenericType.GENERIC;
		// A left operand that is not a set of pairs, or a right operand that fails the nested
		// check, skips to the final throw at the end.
		if(left.type().isCompatibile(TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(GenericType.GENERIC, GenericType.GENERIC)))) {
			if(left.type() instanceof PowerSet && ((PowerSet) left.type()).baseType() instanceof CartesianProduct) {
				typeT = ((CartesianProduct) ((PowerSet) left.type()).baseType()).first();
				typeU1 = ((CartesianProduct) ((PowerSet) left.type()).baseType()).second();
			}
			if(right.type().isCompatibile(TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(GenericType.GENERIC, GenericType.GENERIC)))) {
				if(right.type() instanceof PowerSet && ((PowerSet) right.type()).baseType() instanceof CartesianProduct) {
					typeU2 = ((CartesianProduct) ((PowerSet) right.type()).baseType()).first();
					typeV = ((CartesianProduct) ((PowerSet) right.type()).baseType()).second();
				}
				// This compares the middle types taken directly from the operand types, before any
				// resolver is used.
				if(!typeU1.isCompatibile(typeU2)) {
					throw new TypeCheckException("Incompatibile relations types " + typeU1 + " and " + typeU2);
				}
				// This provisional type is replaced below by the one built from the resolved
				// types.
				this.type =  TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(typeT, typeV));
				
				if(!RELATION_TYPE1.isCompatibile(left.type())|| !RELATION_TYPE2.isCompatibile(right.type())) {
					throw new TypeCheckException("Not relation type ...");
				}
				// Resolution runs only after both compatibility checks pass, so U1 and U2 are read
				// below only once set from these operands.
				RELATION_TYPE1.resolveType(left.type());
				RELATION_TYPE2.resolveType(right.type());
				
				if(!U1.resolvedType().isCompatibile(U2.resolvedType())) {
					throw new TypeCheckException("Incompatibile relations types ...");
				}
				typeCheckLeft(RELATION_TYPE1);
				typeCheckRight(RELATION_TYPE2);
				
				if(!U1.resolvedType().isCompatibile(U2.resolvedType())) {
					throw new TypeCheckException("Incompatibile relations types for composition: " + U1 + " and " + U2);
				}
				// The final type uses the resolved source of the left relation and target of the
				// right one.
				this.type = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(T.resolvedType(), V.resolvedType()));
				return;
			}
		}
		// Reached only when one of the two outer compatibility checks failed.
		throw new TypeCheckException("Not relation type ...");
	}
	
}
