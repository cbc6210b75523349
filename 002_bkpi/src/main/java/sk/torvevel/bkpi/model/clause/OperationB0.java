/*
 * Holds an operation whose body is an Instruction, with input and output parameter lists. Unlike
 * Operation, it does not check that the parameters are typed. A null parameter list is stored as
 * an empty immutable list.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.Identifier;
import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.OperationOutputParameter;
import sk.torvevel.bkpi.model.instruction.Instruction;

public class OperationB0 {

	private OperationHeader header;
	private Instruction body;

	private String name;
	private List<OperationInputParameter> inputParameters;
	private List<OperationOutputParameter> outputParameters;

	public OperationB0(String name, List<OperationInputParameter> inputParameters,
					 List<OperationOutputParameter> outputParameters, Instruction body) {
		this.name = name;
		this.inputParameters = (inputParameters != null) ? inputParameters : Collections.emptyList();
		this.outputParameters = (outputParameters != null) ? outputParameters : Collections.emptyList();
		this.body = body;
	}

	/**
	 * The operation's name as an Identifier without prefix.
	 */
	public Identifier getName() {
		// The Identifier has a single element, the plain name, so it never carries a machine or
		// instance prefix.
		return new Identifier(Collections.singletonList(name));
	}

	public String name() {
		return name;
	}

	public List<OperationInputParameter> inputParameters() {
		return inputParameters;
	}

	public List<OperationOutputParameter> outputParameters() {
		return outputParameters;
	}

	public Instruction body() {
		return body;
	}
	
}
