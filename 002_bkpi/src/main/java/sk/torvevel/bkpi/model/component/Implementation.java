/*
 * Models a B implementation: besides the Component data it records the refined component, extended
 * and imported machines, valuations, an initialization instruction and B0 operations. The
 * constructor follows refinedComponent() links through Refinement objects down to the root
 * Machine. It indexes the valuations twice: by name for valueOf, and, for deferred sets, as a
 * substitution between PowerSet base types.
 */
package sk.torvevel.bkpi.model.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.clause.DeferredSet;
import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.clause.OperationB0;
import sk.torvevel.bkpi.model.clause.OperationDeclaration;
import sk.torvevel.bkpi.model.clause.SeenMachine;
import sk.torvevel.bkpi.model.clause.Set;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.data.ConcreteConstant;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.instruction.Instruction;
import sk.torvevel.bkpi.model.predicate.Predicate;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.Type;

public class Implementation extends Component
{
	private Machine abstractMachine;
  private AbstractComponent refinedComponent;
	private List<Import> extendedMachines;
	private List<Import> imports;

	private Map<DataField, B0DataValue> valuations;
	public Map<String, B0DataValue> valuationsByName = new Hashtable<>();
	private Instruction initialization;	
	private List<OperationB0> operations;

	private Map<Type, Type> typesSubstitutions = new Hashtable<>();

	public Implementation(
		Header header,
		AbstractComponent refinedComponent,
		List<Import> extendedMachines,
		List<Import> imports, 
		List<SeenMachine> seenMachines,
	  List<Set> sets,
    List<ConcreteConstant> concreteConstants, 
    List<ConcreteVariable> concreteVariables,
    Predicate properties,
		Predicate invariant,
  	Map<DataField, B0DataValue> valuations,
		Instruction initialization,
  	List<OperationB0> operations,
  	List<OperationDeclaration> promotedOperations)
  {
		super(header, seenMachines, sets, concreteConstants, concreteVariables, properties, invariant);
		    
	  this.refinedComponent = refinedComponent;
	  this.extendedMachines = (extendedMachines != null) ? extendedMachines : Collections.<Import>emptyList();
	  this.imports = (imports != null) ? imports : Collections.<Import>emptyList();
	  this.valuations = (valuations != null) ? valuations : Collections.<DataField, B0DataValue>emptyMap();
	  this.initialization = initialization;
	  this.operations = (operations != null) ? operations : Collections.<OperationB0>emptyList();
	  
	  this.promotedOperations = (promotedOperations != null) ? promotedOperations : Collections.<OperationDeclaration>emptyList();
	  
	  // walk down the refinement chain to the abstract machine
	  List<Refinement> refinements = new ArrayList<Refinement>();
	  while (refinedComponent instanceof Refinement)
	  {
	  	Refinement refinement = ((Refinement)refinedComponent);
	  	refinements.add(refinement);
	  	refinedComponent = refinement.refinedComponent();
	  }
	  
	  // A chain ending in anything other than a Machine makes this cast throw ClassCastException;
	  // a null refined component gives a null abstractMachine.
	  abstractMachine = (Machine)refinedComponent;
	  
	  for (DataField d : this.valuations.keySet()) {
	      // Hashtable rejects null keys and values, so a field with a null name or a null value
	      // throws here; two fields with the same name keep whichever is visited last.
	      this.valuationsByName.put(d.name(), this.valuations.get(d));
	  	if (d instanceof DeferredSet) {
			  // Both types are cast to PowerSet: a deferred set typed as a power set of A, valued
			  // by something typed as a power set of B, records the substitution A to B.
			  Type a = ((PowerSet)d.type()).baseType();
			  Type b = ((PowerSet)valuations.get(d).type()).baseType();
			  typesSubstitutions.put(a,  b);
		}
	  }
	}
  
	public Map<Type, Type> typesSubstitutions() {
 	  return typesSubstitutions;
    }

	public AbstractComponent refinedComponent()
	{
		return refinedComponent;			
	}
  
  public List<Import> extendedMachines()
  {
	  return extendedMachines;
  }

	public List<Import> imports()
	{
		return Collections.unmodifiableList(imports);
	}
 
	/**
	 * Looks up by name, so any DataField with a matching name finds the value, not only the key
	 * object held in valuations.
	 */
	public B0DataValue valueOf(DataField field)
	{
		return valueOf(field.name());
	}
	
	public B0DataValue valueOf(String name)
	{
		// The null check is needed because Hashtable.get throws NullPointerException on a null
		// key.
		return (name != null) ? valuationsByName.get(name) : null;
	}
	
	public Map<DataField, B0DataValue> valuations()
	{
		return valuations;
	}
	
  public Machine abstractMachine()
  {
	  return abstractMachine;
  }
  
	public Instruction initialization()
	{
		return initialization;
	}
	
	public List<OperationB0> getOperations()
	{
		return operations;
	}

  @Override
  public String toString()
  {
    return "Implementation: " + header.name();
  }
}
