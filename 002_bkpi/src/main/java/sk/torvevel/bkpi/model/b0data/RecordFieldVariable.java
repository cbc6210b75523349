/*
 * Builds a B0Variable for one field of a record-typed variable. The variable's type comes from the
 * record's declared field type, and a TypeCheckException stops construction when the base is not a
 * Record or lacks the field.
 */
package sk.torvevel.bkpi.model.b0data;

import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.types.Record;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class RecordFieldVariable extends B0Variable {
	
	private B0Variable recordVariable;
	private String field;
	
	public RecordFieldVariable(B0Variable recordVariable, String field) {
		// This test must come first, because the next statement casts the type to Record.
		if (!(recordVariable.type() instanceof Record)) {
			throw new TypeCheckException("Variable must be of record type");
		}
		// The field variable takes the exact type the Record declares for this field, so later
		// checks see the field's type rather than the record's.
		if (((Record)(recordVariable.type())).hasField(field)) {
			this.type = ((Record)(recordVariable.type())).fieldType(field);
		} else {
			throw new TypeCheckException("Record doesn't contain field: "+field);
		}
		this.recordVariable = recordVariable;
		this.field = field;
	}
	
	public B0Variable recordVariable() {
		return recordVariable;
	}
	
	public String field() {
		return field;
	}

	/**
	 * Only validates: the DataField must have a Record type that has fieldName, otherwise a
	 * TypeCheckException is thrown.
	 */
	public RecordFieldVariable(DataField variable, String fieldName){
		if(!(variable.type() instanceof Record)){
			throw new TypeCheckException("expected variable with Record type");
		}

		if(!((Record) variable.type()).hasField(fieldName)){
			throw new TypeCheckException("record variable doesn't contain field: "+fieldName);
		}
	}

	@Override
	public String toString() {
		return ""+recordVariable+"."+field;
	}
	
}
