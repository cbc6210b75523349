/*
 * Represents a record type as an ordered list of labelled fields and compares two records position
 * by position, never by label lookup. Equality and compatibility need equal field counts and
 * compare labels only when both are non-null; subtyping and inference need equal labels at each
 * position. Inference merges two unequal records into a new record of pairwise inferred field
 * types; resolveType is not supported. hasField and fieldType scan linearly for the first field
 * with a given label.
 */
package sk.torvevel.bkpi.model.types;

import java.util.ArrayList;
import java.util.List;

import sk.torvevel.bkpi.generator.Utilities;

public class Record extends Type {

    private List<Field> fields;

    public Record(List<Field> fields) {
        this.fields = fields;
    }

    public boolean hasField(String fieldName) {
        for (Field field : fields) {
            if (field.label.equals(fieldName)) return true;
        }
        return false;
    }

    public Type fieldType(String label) {
        for (Field field : fields) {
            // null when no field carries the label, so callers must handle that case or ask
            // hasField first.
            if (field.label.equals(label)) return field.type;
        }
        return null;
    }

    @Override
    public boolean isCompatibile(Type type) {
        if (type instanceof Record) {
            // Record(a:BOOL, b:STRING) against Record(a:BOOL, c:STRING) fails at the second
            // position, since b and c differ; it passes if one of those labels is null.
            if (((Record) type).fields.size() == this.fields.size()) {
                int i = 0;
                for (Field typeFeld : ((Record) type).fields) {
                    if (typeFeld.isCompatibile(fields.get(i))) i++;
                    else return false;
                }
                return true;
            } else return false;
        }
        return (type instanceof GenericType);
    }

    @Override
    public boolean isEqual(Type type) {
        if (type instanceof Record) {
            if (((Record) type).fields().size() == fields.size()) {
                int i = 0;
                for (Field typeFeld : ((Record) type).fields) {
                    // i advances inside the test, so each field of the argument meets this
                    // record's field at the same index.
                    if (typeFeld.isEqual(fields.get(i++))) continue;
                    else return false;
                }
                return true;
            } else return false;
        }
        return false;
    }

    @Override
    public boolean isSubtype(Type type) {
        // Needs equal field counts, as isCompatibile does.
        if (type instanceof Record) {
            if (((Record) type).fields.size() != fields.size()) return false;
            int i = 0;
            for (Field field : ((Record) type).fields) {
                if (field.label.equals(fields.get(i).label)) {
                    if (field.type.isSubtype(fields.get(i).type)) i++;
                    else return false;
                } else return false;
            }
            return true;
        } else return (type instanceof GenericType);
    }

    @Override
    public boolean containsGenricType() {
        for (Field field : fields) {
            if (field.type.containsGenricType()) return true;
        }
        return false;
    }

    @Override
    public boolean contains(Type type) {
        // A record contains itself and anything contained in one of its field types.
        if (isEqual(type)) return true;
        for (Field field : fields) {
            if (field.type.contains(type)) return true;
        }
        return false;
    }

    @Override
    public void resolveType(Type type) {
        // Every call throws, even with a TypeResolver argument, because the inherited recording
        // step is never reached.
        throw new UnsupportedOperationException();
    }

    @Override
    public Type inference(Type type) {
        if (type instanceof Record) {
            // Record(a:?, b:BOOL) and Record(a:BOOL, b:BOOL) are unequal, since ? differs from
            // BOOL; counts and labels match, and BOOL inferred with ? gives BOOL, so the result is
            // Record(a:BOOL, b:BOOL).
            if (!(this.isEqual(type))) {
                if (((Record) type).fields.size() != fields.size())
                    throw new TypeCheckException("union faild: records field counts are not equal: " + this + " and " + type);
                int i = 0;
                List<Record.Field> list = new ArrayList<Record.Field>();
                for (Record.Field field : ((Record) type).fields) {
                    if (field.label.equals(this.fields.get(i).label)) {
                        // The label comes from the argument's field, and the argument's field type
                        // drives the inference.
                        list.add(new Record.Field(field.label, field.type.inference(this.fields.get(i).type)));
                        i++;
                    } else
                        throw new TypeCheckException("union faild: records labels are not equal: " + field.label + " and " + (this.fields.get(i).label));
                }
                return new Record(list);
            }
            return this;
        }
        if(type instanceof GenericType)
            return this;
        throw new TypeCheckException("type inference faild: T1: " + this + " T2: " + type );
    }

    public List<Field> fields() {
        return fields;
    }

    @Override
    public String toString() {
        Utilities.ListFormatter listFormatter = new Utilities.ListFormatter();
        for (Field field : fields) {
            listFormatter.addItem(field.label + ":" + field.type);
        }
        return "Record(" + listFormatter.text() + ")";
    }

    /**
     * A label may be null; both comparisons below then check the types alone.
     */
    public static class Field {
        public final String label;
        public final Type type;

        public Field(String label, Type type) {
            this.label = label;
            this.type = type;
        }

        public boolean isCompatibile(Record.Field otherField) {
            if ((label != null) && (otherField.label != null))
                return type.isCompatibile(otherField.type) && (label.equals(otherField.label));
            else return type.isCompatibile(otherField.type);
        }

        public boolean isEqual(Field field) {
            return type.isEqual(field.type) && (field.label == null || label == null || field.label.equals(label));
        }

        @Override
        public String toString() {
            return "field; label=" + label + " type=" + type;
        }
    }
}
