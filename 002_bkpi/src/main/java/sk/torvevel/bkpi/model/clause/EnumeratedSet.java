/*
 * A Set whose elements are named Items. The constructor types each Item with the set's own element
 * type, so Item.type() can return a SetType.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.List;

import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.types.SetType;
import sk.torvevel.bkpi.model.types.Type;

public class EnumeratedSet extends sk.torvevel.bkpi.model.clause.Set {
	
	private List<Item> elements;

	public EnumeratedSet(String name, List<Item> elements) {
		super(name);
		this.elements = elements;
		// type() is POW(SetType(this)), so baseType() is the SetType of this set, and each item
		// gets exactly that type.
		Type type = type().baseType();
		for (Item item : elements) {
			item.typeData(type);
		}
	}
	
	public List<Item> items() {
		return elements;
	}


	@Override
	public DataField newData() {
		throw new UnsupportedOperationException("wait a second");
	}


	// -- Set element as DataField (DataElement)
	public static class Item extends DataField {

		public Item(String name) {
			super(name);
		}

		@Override
		public DataField newData() {
			throw new UnsupportedOperationException("wait a second");
		}

		@Override
		public SetType type() {
			// The cast holds only after EnumeratedSet's constructor has typed the item with a
			// SetType.
			return (SetType) super.type(); // safe
		}

	}

}
