package sk.torvevel.bkpi.generator;

import sk.torvevel.bkpi.model.types.Record;

/**
 * Returns the target-language class name used for a B record type.
 */
public interface RecordGenerator {
	public String recordType(Record type);
}
