/*
 * Models a call of a declared operation whose outputs are assigned to a tuple of data fields. The
 * constructor matches the fields by position with the declaration's output parameters, then stores
 * the declaration, the fields and the arguments for the accessors. The arguments are stored
 * without any check.
 */
package sk.torvevel.bkpi.model.instruction;

import java.util.List;

import sk.torvevel.bkpi.model.clause.OperationDeclaration;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class CallupInstruction extends Instruction {
	
	/**
	 * declaration of the called operation
	 */
	private OperationDeclaration declaration;
	
	/**
	 * l-value data fields for it's assignment - tuple may be empty
	 */
	private List<DataField> assignVariables;

	/**
	 * parameters for operation
	 */
	private List<B0DataValue> arguments;
	
	public CallupInstruction(OperationDeclaration operationDeclaration, List<DataField> assignVariables, List<B0DataValue> arguments) {
		int i = 0;
		// Field i pairs with output parameter i. An untyped field takes that parameter's type, and
		// a typed field must be compatible with it. More fields than outputs makes get(i) throw,
		// and an empty tuple skips the loop.
		for(DataField l : assignVariables) {
			if(!l.isTyped()) {
				l.typeData(operationDeclaration.outputParameters().get(i).type());
			} else {
				if(!l.type().isCompatibile(operationDeclaration.outputParameters().get(i).type())) {
					String message = String.format("variable %s has type: %s which is incompatibile with type: %s", l, 
							l.type(), operationDeclaration.outputParameters().get(i).type());
					throw new TypeCheckException(message);
				}			
			}
			i++;
		}
		
		// TODO: typovanie vstupnych parametrov !!!
		
		
		this.declaration = operationDeclaration;
		this.assignVariables = assignVariables;
		this.arguments = arguments;
	}
	
	public OperationDeclaration declaration() {
		return declaration;
	}
	
	public List<DataField> assignVariables() {
		return assignVariables;
	}
	
	public List<B0DataValue> arguments() {
		return arguments;
	}	
	
}
