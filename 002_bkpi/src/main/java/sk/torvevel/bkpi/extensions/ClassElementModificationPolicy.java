/*
 * Four element modification policies, each holding a fixed int index from 0 to 3.
 */
package sk.torvevel.bkpi.extensions;

public enum ClassElementModificationPolicy {
		free (0),
		additive (1),
		reductive (2),
		constant (3);
		public final int index;
		private ClassElementModificationPolicy(int index) {
			this.index = index;
		}
}
