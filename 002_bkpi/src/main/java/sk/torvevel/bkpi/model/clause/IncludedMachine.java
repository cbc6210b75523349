/*
 * Instantiates a machine for inclusion in another component. Formal set parameters are bound to
 * actual values, and operation parameter types are rewritten from each formal set's base type to
 * the actual one. Abstract and concrete variables are copied with the instance-name prefix. The
 * machine's invariant is then rebuilt through one substitution map that holds both parameter
 * bindings and variable renamings. All of this work runs in the constructor; the getters only
 * return its results.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.data.AbstractVariable;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.data.DataValue;
import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.OperationOutputParameter;
import sk.torvevel.bkpi.model.data.SetParameter;
import sk.torvevel.bkpi.model.expression.ExpressionReference;
import sk.torvevel.bkpi.model.predicate.Predicate;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.Type;

public class IncludedMachine extends ComponentReference {


	private Machine machine;
	private List<DataValue> parameters;


	private Predicate includedInvariant;

	private List<AbstractVariable> includedAbstractVariables = new ArrayList<>();
	private List<ConcreteVariable> includedConcreteVariables = new ArrayList<>();

	private List<Operation> includedOperations = new ArrayList<>();


	public IncludedMachine(Machine machine, List<DataValue> parameters) {
		this(null, machine, parameters);
	}


	public IncludedMachine(String instanceName, Machine machine, List<DataValue> parameters) {
		super(instanceName, machine);
		this.machine = machine;
		this.parameters = parameters;
		// With instance "m", an included variable "x" becomes "m.x". Without an instance name,
		// names stay unchanged.
		String namePrefix = (instanceName == null) ? "" : instanceName+".";
		System.out.println("INCLUDING MACHINE: "+machine.name());

		// This raw map holds two kinds of keys: references to formal set parameters mapped to
		// actual values, and original variables mapped to their prefixed copies.
		// Predicate.instance reads both.
		Map substitution = new Hashtable<>();
		Map<Type,Type> typeSubstitution = new Hashtable<>();
		// index advances for every formal parameter, not only set parameters, so it stays aligned
		// with the positions in the parameters list.
		int index = 0;
		for (DataField field : machine.formalParameters()) {
			if (field instanceof SetParameter) {
				DataValue actualParameter = parameters.get(index);
				substitution.put(ExpressionReference.newReference(field), actualParameter);
				// Both the formal and the actual parameter must have PowerSet types, or these
				// casts throw ClassCastException. The stored pair maps base type to base type, for
				// example S to T for POW(S) and POW(T).
				typeSubstitution.put(((PowerSet)field.type()).baseType(),
							((PowerSet)actualParameter.type()).baseType());
			}
			++index;
		}

		for (Operation operation : machine.operations()) {
			List<OperationInputParameter> newInputParameters = new ArrayList<>();
			for (OperationInputParameter inputParam : operation.inputParameters()) {
				Type inputParamType = inputParam.type();
				// Each formal base type found in the parameter's type is replaced in turn, so a
				// type that mentions two set parameters gets both replacements.
				for (Type oldType : typeSubstitution.keySet()) {
					if (inputParam.type().contains(oldType)) {
						inputParamType = inputParamType.replace(oldType, typeSubstitution.get(oldType));
					}
				}
				// inputParamType is still the same object unless some replace ran. The reference
				// comparison therefore picks out only the parameters that need a newly typed copy.
				if (inputParamType != inputParam.type()) {
					//new variable with new type
					OperationInputParameter newInput = new OperationInputParameter(inputParam.name());
					newInput.typeData(inputParamType);
					newInputParameters.add(newInput);
				} else {
					newInputParameters.add(inputParam);
				}
			}
			List<OperationOutputParameter> newOutputParameters = new ArrayList<>();
			for (OperationOutputParameter outputParam : operation.outputParameters()) {
				Type outputParamType = outputParam.type();
				for (Type oldType : typeSubstitution.keySet()) {
					if (outputParam.type().contains(oldType)) {
						outputParamType = outputParamType.replace(oldType, typeSubstitution.get(oldType));
					}
				}
				if (outputParamType != outputParam.type()) {
					OperationOutputParameter newOutput = new OperationOutputParameter(outputParam.name());
					newOutput.typeData(outputParamType);
					newOutputParameters.add(newOutput);
				}
				else {
					newOutputParameters.add(outputParam);
				}
			}
			// The Operation constructor checks again that every parameter is typed; the body is
			// reused unchanged.
			includedOperations.add(new Operation(operation.name(), newInputParameters, newOutputParameters, operation.body()));
		}

		// Each copy is entered into the substitution, so occurrences of the original variable in
		// the invariant become the prefixed copy.
		for (AbstractVariable field : machine.abstractVariables()) {
			AbstractVariable includedField = new AbstractVariable(namePrefix+field.name());
			includedAbstractVariables.add(includedField);
			substitution.put(field, includedField);
		}

		for (ConcreteVariable field : machine.concreteVariables()) {
			ConcreteVariable includedField = new ConcreteVariable(namePrefix+field.name());
			includedConcreteVariables.add(includedField);
			substitution.put(field, includedField);
		}

		System.out.println("template invariant: "+machine.invariant());
		System.out.println("Substitution: "+substitution);
		
		// A machine with no invariant leaves includedInvariant null, and callers of
		// includedInvariant() must handle that.
		if(machine.invariant() != null){
			includedInvariant = machine.invariant().instance(substitution);
			System.out.println("included invariant: "+includedInvariant);
		}
		System.out.println("INCLUDED VARIABLES");
		for (DataField x : includedAbstractVariables) {
			System.out.println("variable: "+x);
		}
		System.out.println("END OF INCLUDING MACHINE "+machine().name());
		System.out.println("////////////////");
	}


	public Machine machine() {
		return machine;
	}
	
	public List<DataValue> parameters() {
		return parameters;
	}
	
	public Predicate includedInvariant() {
		return includedInvariant;
	}


	public List<AbstractVariable> includedAbstractVariables() {
		return includedAbstractVariables;
	}


	public List<ConcreteVariable> includedConcreteVariables() {
		return includedConcreteVariables;
	}


	public List<Operation> includedOperations() {
		return includedOperations;
	}
	

}
