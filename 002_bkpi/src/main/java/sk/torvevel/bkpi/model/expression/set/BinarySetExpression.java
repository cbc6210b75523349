/*
 * Builds the typed node for a set difference, union or intersection. Each operand is checked
 * against a power set of the generic type, the two operand types must be compatible, and the
 * node's type is then inferred from both.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.BinaryExpression;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class BinarySetExpression extends BinaryExpression {
	
	private Operator operator;
	
	public enum Operator {
		/**
		 * set difference
		 */
		DIFFERENCE,
		
		/**
		 * set union
		 */
		UNION,
		
		/**
		 * set intersection
		 */
		INTERSECTION;
	}
	
	public BinarySetExpression(Operator operator, Expression left, Expression right) {
		super(left, right);
		PowerSet set = TypeBuilder.PowerSet(TypeBuilder.GENERIC);
		this.operator = operator;
		left.typeCheck(set);
		right.typeCheck(set);
		// Incompatible operands stop construction with a TypeCheckException naming the operator
		// and both types.
		if(!left.type().isCompatibile(right.type())) {
			throw new TypeCheckException("Incompatibile types for sets " + operator + ": " + left.type() + " " + right.type());
		}
		type = left.type().inference(right.type());
	}
	
}
