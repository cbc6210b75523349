/*
 * A named Set with no listed elements; its type comes from the Set constructor, and newData always
 * throws UnsupportedOperationException.
 */
package sk.torvevel.bkpi.model.clause;

import sk.torvevel.bkpi.model.data.DataField;

public class DeferredSet extends sk.torvevel.bkpi.model.clause.Set {
	
	public DeferredSet(String name) {
		super(name);
	}

	@Override
	public DataField newData() {
		throw new UnsupportedOperationException("wait a second");
	}


}
