/*
 * Builds a record value term from labelled fields and derives its Record type by pairing each
 * field's label with the type of its value, in list order. RecordField holds an optional label and
 * a value; the one-argument constructor leaves the label null, which Record.Field treats as
 * matching any label.
 */
package sk.torvevel.bkpi.model.term;

import java.util.ArrayList;
import java.util.List;

import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.types.Record;

public class RecordTerm extends B0DataValue {
    private List<RecordField> fields;

    public RecordTerm(List<RecordField> fields) {
        this.fields = fields;
        // Order is kept, because Record compares fields position by position, never by label.
        List<Record.Field> list = new ArrayList<Record.Field>(fields.size());

        for(RecordField field : fields){
            list.add(new Record.Field(field.label, field.value.type()));
        }

        this.type = new Record(list);
    }

    public List<RecordField> fields() {
        return fields;
    }



    public static class RecordField {
        String label;
        B0DataValue value;

        public RecordField (B0DataValue value) {
            this.value = value;
        }

        public RecordField (String label, B0DataValue value) {
            this(value);
            this.label = label;
        }

        public B0DataValue value() {
            return value;
        }

        public String label() {
            return label;
        }

        @Override
        public String toString() {
            // An unlabelled field prints as null:value.
            return label + ":" + value;
        }
    }

    @Override
    public String toString() {
        return "Record Term " + fields;
    }
}
