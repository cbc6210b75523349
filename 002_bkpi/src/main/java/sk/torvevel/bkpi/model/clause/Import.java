/*
 * Records an import of a machine under an instance name, with the actual values given for its
 * parameters. The constructor builds one OperationDeclaration per operation of the machine.
 * Parameter types that mention a formal set parameter of the machine are rewritten to use the base
 * type of the matching actual value. Each declaration points back to this import, so it can build
 * the prefixed call name.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.OperationOutputParameter;
import sk.torvevel.bkpi.model.data.SetParameter;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.Type;

// -- Import -------------------------------------------------------------------

public class Import extends ComponentReference {

	
	private String instanceName;
	private Machine machine;
	private List<B0DataValue> parameters;

	List<OperationDeclaration> operationsDeclarations;


	public Import(String instanceName, Machine machine, B0DataValue... values) {
		this(instanceName, machine, Arrays.asList(values));
	}


	public Import(String instanceName, Machine machine, List<B0DataValue> formalParameters) {
		super(instanceName, machine);
		this.instanceName = instanceName;
		this.machine = machine;
		// A null list becomes an empty list. Then any machine set parameter that appears in a
		// parameter type fails in parameters.get with an IndexOutOfBoundsException.
		this.parameters = (formalParameters != null) ? formalParameters : Collections.emptyList();

		operationsDeclarations = new ArrayList<>();
		// Example: set parameter S with index 0, actual value parameters.get(0) of type POW(T). An
		// input typed S gets type T, and one typed POW(S) gets type POW(T).
		for (Operation op : machine.operations()) {
			List<OperationInputParameter> inputDataFields = new ArrayList<>();
			List<OperationOutputParameter> outputList = new ArrayList<>();
			for (OperationInputParameter dataField : op.inputParameters()) {
				System.out.println(parameters);
				for (SetParameter param : machine.setParameters()) {
					Type baseType = param.type().baseType();
					if (dataField.type().contains(baseType)) {
						System.out.println("\t"+param);
						System.out.println("\t"+param.index());
						System.out.println("\t"+parameters.get(param.index()));
						// The actual value must have a PowerSet type, or this cast throws
						// ClassCastException.
						Type greaterBaseType = ((PowerSet) parameters.get(param.index()).type()).baseType();
						Type newType = dataField.type().replace(baseType, greaterBaseType);
						// dataField is rebound to what newData returns and then typed. Later set
						// parameters are tested against this new type, so several substitutions
						// add up.
						dataField = dataField.newData();
						dataField.typeData(newType);
					}
				}
				inputDataFields.add(dataField);
			}
			for (OperationOutputParameter dataField : op.outputParameters()) {
				for (SetParameter param : machine.setParameters()) {
					Type baseType = param.type().baseType();
					if (dataField.type().contains(baseType)) {
						Type greaterBaseType = ((PowerSet) parameters.get(param.index()).type()).baseType();
						Type newType = dataField.type().replace(baseType, greaterBaseType);
						dataField = dataField.newData();
						dataField.typeData(newType);
					}
				}
				outputList.add(dataField);
			}
			op.outputParameters();
			// Passing this as the source lets operationCallName put the instance prefix in front
			// of the operation name.
			operationsDeclarations.add(new OperationDeclaration(this, op.name(), inputDataFields, outputList));
		}
	}

	public Machine machine() {
		return machine;
	}


	public List<B0DataValue> formalParametersValues() {
		// Callers get a read-only view and cannot change the stored parameter list through it.
		return Collections.unmodifiableList(parameters);
	}


	public Collection<OperationDeclaration> operationsDeclarations() {
		return operationsDeclarations;
	}


	@Override
	public String toString() {
		return "Import: "+machine+"("+prefixString()+")";
	}

}
