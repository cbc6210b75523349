/*
 * The base class for named sets. The constructor gives every set the type POW(SetType(this)), so
 * elements typed with that SetType are tied to this one set object.
 */
package sk.torvevel.bkpi.model.clause;

import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.SetType;
import sk.torvevel.bkpi.model.types.TypeBuilder;

public abstract class Set extends DataField {

	protected String name;

	public Set(String name) {
		super(name);
		// Because the type is always built here as a power set, the cast in type() holds as long
		// as nothing reassigns the field.
		this.type = TypeBuilder.PowerSet(new SetType(this));
	}


	@Override
	public PowerSet type() {
		return (PowerSet) type;
	}
	
}
