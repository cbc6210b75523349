package sk.torvevel.bkpi.model.b0data;

import java.util.List;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.CartesianProduct;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

/**
 * A variable that denotes one element of an array variable, reached through a list of index
 * values.
 */
public class ArrayFieldVariable extends B0Variable {

	private B0Variable arrayVariable;
	private List<B0DataValue> indexes;

	/**
	 * Placeholders filled in by the type check on arrayVariable: INDEXES receives the index-tuple
	 * type, ELEMENT_TYPE receives the element type.
	 */
	private TypeResolver INDEXES = new TypeResolver();
	private TypeResolver ELEMENT_TYPE = new TypeResolver();
	private Type ARRAY_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(INDEXES, ELEMENT_TYPE));

	public ArrayFieldVariable(B0Variable arrayVariable, List<B0DataValue> indexes) {
		this.arrayVariable = arrayVariable;
		this.indexes = indexes;
		
		// Must run before INDEXES or ELEMENT_TYPE is read, because it is the call that resolves
		// them.
		arrayVariable.typeCheckAndResolve(ARRAY_TYPE);
		// A multi-index type is a CartesianProduct nested to the left, as B's * builds it: three
		// indexes over ((A x B) x C). Each step from the last index peels off second() and carries
		// on with first(); the first index takes what is left.
		Type rest = INDEXES.resolvedType();
		for (int i = indexes.size() - 1; i >= 0; i--) {
			Type currentIndex;
			if (i > 0 && rest instanceof CartesianProduct) {
				currentIndex = ((CartesianProduct) rest).second();
				rest = ((CartesianProduct) rest).first();
			} else { // first index
				currentIndex = rest;
				rest = null;
			}
			// Fails through typeCheck when an index does not match its position's type.
			indexes.get(i).typeCheck(currentIndex);
		}
		type = ELEMENT_TYPE.resolvedType();
	}

	public B0Variable array() {
		return arrayVariable;
	}

	public List<B0DataValue> indexes() {
		return indexes;
	}

	@Override
	public String toString() {
		return arrayVariable + indexes.toString() + " (type: "+type+")";
	}

}
