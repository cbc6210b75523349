package sk.torvevel.bkpi.generator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/*
 * Record Items name manager tracks, maps and generates target-language names for 
 * records fields; names clashing with excluded words or with other fields 
 * of the same record get the "_data" suffix
 */
public class RecordItemsNameManager {
	private Map<String, Hashtable<String, String>> records = new Hashtable<String, Hashtable<String, String>>();

	private Collection<String> excluded_words = Collections.emptyList();

	public void setExcluded_words(String... words) {
		excluded_words = Arrays.asList(words);
	}

	public void setExcluded_words(Collection<String> excluded_words) {
		this.excluded_words = excluded_words;
	}

	/**
	 * Returns the target-language member name for a field of a record, creating and remembering
	 * it on first use; later calls with the same pair return the same name.
	 */
	public String record_data(String recordName, String name) {
		String fieldName;
		if (records.containsKey(recordName)) {
			// record already known
			if (records.get(recordName).containsKey(name)) {
				return records.get(recordName).get(name);
			} else {
				fieldName = new String(name);
				// Appends "_data" until the name avoids excluded words and names already given to
				// other fields of this record, for example "type" becoming "type_data".
				while (excluded_words.contains(fieldName) || records.get(recordName).containsValue(fieldName)) {
					fieldName += "_data";
				}
				records.get(recordName).put(name, fieldName);
				return fieldName;
			}
		} else {
			// record not known yet
			records.put(recordName, new Hashtable<String, String>());

			fieldName = new String(name);
			// A new record has no other fields yet, so only excluded words can clash here.
			while (excluded_words.contains(fieldName)) {
				fieldName += "_data";
			}
			records.get(recordName).put(name, fieldName);
			return fieldName;
		}

	}
}
