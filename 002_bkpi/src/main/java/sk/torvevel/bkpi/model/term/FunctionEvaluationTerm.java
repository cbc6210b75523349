package sk.torvevel.bkpi.model.term;

import sk.torvevel.bkpi.model.data.B0DataValue;

/**
 * Special operations on numbers. Successor and predecessor.
 * 
 */
public class FunctionEvaluationTerm extends B0DataValue {

	/**
	 * Typed as its argument, the integer it steps from.
	 */
	private Function function;
	private B0DataValue argument;

	public FunctionEvaluationTerm(Function function, B0DataValue argument) {
		this.function = function;
		this.argument = argument;
		this.type = argument.type();
	}

	public Function function() {
		return function;
	}

	public B0DataValue argument() {
		return argument;
	}

	/**
	 * Applied to the single argument.
	 */
	public static enum Function {
		SUCCESSOR,
		PREDECESSOR
	}
}
