/*
 * Collects constant valuations into a map keyed by constant name, for lookup of a constant's
 * value.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.data.DataValue;

public class Values {
	
	private Map<String, DataValue> values = new Hashtable<>();
	
	public Values(List<Valuation> valuations) {
		for (Valuation v : valuations) {
			// If a name repeats, the later valuation replaces the earlier one. Hashtable throws
			// NullPointerException for a null name or value.
			values.put(v.constantName, v.value);
		}
	}
	
	public Map<String, DataValue> values() {
		return values;
	}
	
	@Override
	public String toString() {
		return values.toString();
	}
	
	public static class Valuation {
		
		private String constantName;
		private DataValue value;
		
		public Valuation(String constantName, DataValue value) {
			this.constantName = constantName;
			this.value = value;
		}
		
	}

}
