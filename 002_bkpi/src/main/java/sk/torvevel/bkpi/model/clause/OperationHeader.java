/*
 * Holds an operation's signature as plain names: an Identifier for the operation and lists of
 * input and output parameter names. Null lists are stored as empty immutable lists, so callers can
 * iterate without null checks.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.Identifier;

public class OperationHeader {

	private Identifier operationName;
	private List<String> inputParametersNames;
	private List<String> outputParametersNames;

	
	public OperationHeader(Identifier operationName, List<String> inputParametersNames, List<String> outputParametersNames) {
		this.operationName = operationName;
		this.inputParametersNames = (inputParametersNames != null) ? inputParametersNames : Collections.emptyList();
		this.outputParametersNames = (outputParametersNames != null) ? outputParametersNames : Collections.emptyList();
	}
	

	public Identifier operationName() {
		return operationName;
	}
	

	public List<String> inputParametersNames() {
		return inputParametersNames;
	}
	

	public List<String> outputParametersNames() {
		return outputParametersNames;
	}

	@Override
	public String toString() {
		// Only the operation name is printed; the parameter names are left out.
		return "Operation: "+operationName;
	}
	
}
