package sk.torvevel.bkpi.model.expression.bool;

import sk.torvevel.bkpi.model.predicate.Predicate;

/**
 * Expression that converts predicate to expression of boolean type.
 */
public class BooleanConversionExpression extends BooleanExpression {

	private Predicate predicate;

	/**
	 * The type comes from BooleanExpression and is always BOOL, whatever the predicate.
	 */
	public BooleanConversionExpression(Predicate predicate) {
		this.predicate = predicate;
	}

	public Predicate getPredicate() {
		return predicate;
	}

}
