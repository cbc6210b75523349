/*
 * Represents a call to an operation and type-checks the receiving data fields against the
 * operation's output parameters.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

import sk.torvevel.bkpi.model.clause.OperationDeclaration;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class SubstitutionCall extends Substitution {

    public SubstitutionCall(OperationDeclaration operation, List<DataField> dataFields, List<Expression> expressions) {
        // A null list means there are no results to receive, so nothing is checked.
        if (dataFields != null) {
            int i = 0;
            for (DataField dataField : dataFields) {
                // Data fields pair with output parameters by position; more fields than parameters
                // makes get(i) fail.
                Type operationType = operation.outputParameters().get(i).type();
                if (dataField.type() != null) {
                    if (!dataField.type().isCompatibile(operationType)) {
                        throw new TypeCheckException(dataField.type() + " not compatibile with " + operationType);
                    }
                } else {
                    // An untyped field takes the output parameter's type, e.g. a field with no
                    // type receiving an output of type Z becomes Z.
                    dataField.typeData(operationType);
                }
                i++;
            }
        }
    }
}
