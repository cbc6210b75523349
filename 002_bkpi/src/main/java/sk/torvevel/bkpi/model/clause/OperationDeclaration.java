/*
 * Describes an operation as seen from outside: its name and typed parameters, plus the component
 * reference it came from. That source decides whether callers must use a prefixed name.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.List;

import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.OperationOutputParameter;

public class OperationDeclaration {
	
	private String operationName;
	private List<OperationInputParameter> inputParameters;
	private List<OperationOutputParameter> outputParameters;
	
	private ComponentReference source;
	
	/**
	 * This constructor leaves source null, so operationCallName returns the bare name.
	 */
	public OperationDeclaration(String operationName, List<OperationInputParameter> inputParameters,
			List<OperationOutputParameter> outputParameters) {
		this.operationName = operationName;
		this.inputParameters = inputParameters;
		this.outputParameters = outputParameters;
	}
	

	public OperationDeclaration(ComponentReference source, String operationName,
			List<OperationInputParameter> inputParameters, List<OperationOutputParameter> outputParameters) {
		this(operationName, inputParameters, outputParameters);
		this.source = source;
	}
	

	public ComponentReference source() {
		return source;
	}


	/**
	 * Example: a source renamed "m" and operation "op" give "m.op". A null source, or a prefix
	 * that is null or "", gives just "op". The source is also printed to standard output on each
	 * call.
	 */
	public String operationCallName() {
		System.out.println("chain: "+source);
		if (source == null || !source.isRenamed()) {
			return operationName;
		} else {
			return source.prefixString() + "." + operationName;
		}
	}


	public String operationName() {
		return operationName;
	}
	

	public List<OperationInputParameter> inputParameters() {
		return inputParameters;
	}

	public List<OperationOutputParameter> outputParameters() {
		return outputParameters;
	}

	@Override
	public String toString() {
		return String.format("Operation declaration[name: %s, input parameters: %s, output parameters: %s]",
				operationName, inputParameters, outputParameters);
	}
	
	

}
