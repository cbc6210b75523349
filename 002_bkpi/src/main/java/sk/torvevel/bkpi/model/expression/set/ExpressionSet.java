/*
 * Builds set expressions that carry only a type: the public constructor stores the given type, and
 * the static constants are shared instances for number, string and boolean sets.
 */
package sk.torvevel.bkpi.model.expression.set;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class ExpressionSet extends Expression {

	/**
	 * This single Type object is passed to all six number-set constants.
	 */
	private static final Type POWERSET_OF_INTEGER = TypeBuilder.PowerSet(BasicType.Z);
	public static final ExpressionSet INTEGER = new ExpressionSet(POWERSET_OF_INTEGER);
	/**
	 * The number-set constants from INTEGER to NAT1 all get the same power-of-Z type, so their
	 * type cannot tell them apart; only the object reference can.
	 */
	public static final ExpressionSet NATURAL = new ExpressionSet(POWERSET_OF_INTEGER);
	public static final ExpressionSet NATURAL1 = new ExpressionSet(POWERSET_OF_INTEGER);
	public static final ExpressionSet INT = new ExpressionSet(POWERSET_OF_INTEGER);
	public static final ExpressionSet NAT = new ExpressionSet(POWERSET_OF_INTEGER);
	public static final ExpressionSet NAT1 = new ExpressionSet(POWERSET_OF_INTEGER);
	public static final ExpressionSet STRING_SET = new ExpressionSet(TypeBuilder.PowerSet(BasicType.STRING));
	public static final ExpressionSet BOOLEAN_SET = new ExpressionSet(TypeBuilder.PowerSet((BasicType.BOOL)));
	
	public ExpressionSet(Type type) {
		this.type = type;
	}
}
