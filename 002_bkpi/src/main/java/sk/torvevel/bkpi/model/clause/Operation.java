/*
 * Holds an operation: its name, typed input and output parameters, and a Substitution body. The
 * constructor turns null parameter lists into empty lists. It rejects the operation with
 * TypeCheckException if any parameter is untyped, so holders of an Operation can rely on each
 * parameter having a type.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.OperationOutputParameter;
import sk.torvevel.bkpi.model.substitution.Substitution;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class Operation {
	
	private String name;
	private List<OperationInputParameter> inputParameters;
	private List<OperationOutputParameter> outputParameters;
	private Substitution body;
	
	public Operation(String name, List<OperationInputParameter> inputParameters,
			List<OperationOutputParameter> outputParameters, Substitution body) {
		this.name = name;
		// Collections.emptyList() is immutable, so an operation built without parameters cannot
		// have parameters added later.
		this.inputParameters = (inputParameters != null) ? inputParameters : Collections.emptyList();
		this.outputParameters = (outputParameters != null) ? outputParameters : Collections.emptyList();
		// The inputs are checked before the outputs, and the exception names the first untyped
		// parameter it finds.
		for (OperationInputParameter p : this.inputParameters) {
			if (!p.isTyped()) {
				throw new TypeCheckException("Operation input parameter: "+p.name()+" is not typed");
			}
		}
		for (OperationOutputParameter p : this.outputParameters) {
			if (!p.isTyped()) {
				throw new TypeCheckException("Operation output parameter: "+p.name()+" is not typed");
			}
		}
		this.body = body;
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

	public Substitution body() {
		return body;
	}
	
	

}
