/*
 * Builds a set term from a non-empty list of couples, typed as the power set of the first couple's
 * type once every couple has been checked against it. Each Couple is a left->right pair typed as
 * the Cartesian product of its sides' types, built by TypeBuilder.
 */
package sk.torvevel.bkpi.model.term;

import java.util.List;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public class CoupleSet extends ArrayExpression {
	List<Couple> couples;

	public CoupleSet(List<Couple> couples) {
		if (couples == null) throw new NullPointerException("Couples must be!");
		if (couples.size() < 1)
			throw new IllegalArgumentException("Cluple list cannot be empty!");

		this.couples = couples;

		Type type = couples.get(0).type();
		for (Couple couple : couples) {
			// Types are compared by their printed text rather than by isEqual, so any two types
			// that print alike pass.
			if (!type.toString().equals(couple.type().toString()))
				throw new IllegalArgumentException("All couples must be of the same type");
		}

		// Couples typed BOOL x STRING give the power set of BOOL x STRING.
		this.type = TypeBuilder.PowerSet(type);
	}

	public List<Couple> couples() {
		return couples;
	}

	@Override
	public String toString() {
		return "CoupleSet" + couples;
	}

	public static class Couple extends B0DataValue {
		private B0DataValue left, right;

		public Couple(B0DataValue left, B0DataValue right) {
			this.left = left;
			this.right = right;
			// If both sides are power sets, the product is folded into a power set of the product
			// of their bases.
			this.type = TypeBuilder.CartesianProduct(left.type(), right.type());
		}

		public B0DataValue left() {
			return left;
		}

		public B0DataValue right() {
			return right;
		}

		@Override
		public String toString() {
			return left + "->" + right;
		}
	}
}
