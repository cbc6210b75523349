/*
 * Models a B abstract machine and flattens the machines it extends and includes into its own data
 * while being constructed. For each extended machine, its included variables, sets, constants,
 * invariant and operations are appended to this machine's lists. Included machines are merged the
 * same way, except that their sets go to includedSets instead of sets. Non-null lists passed to
 * the constructor are the very lists appended to, so callers see them grow.
 */
package sk.torvevel.bkpi.model.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.clause.IncludedMachine;
import sk.torvevel.bkpi.model.clause.Operation;
import sk.torvevel.bkpi.model.clause.SeenMachine;
import sk.torvevel.bkpi.model.clause.Set;
import sk.torvevel.bkpi.model.data.AbstractConstant;
import sk.torvevel.bkpi.model.data.AbstractVariable;
import sk.torvevel.bkpi.model.data.ConcreteConstant;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.predicate.BinaryPredicate;
import sk.torvevel.bkpi.model.predicate.Predicate;

public class Machine extends Component implements AbstractComponent
{	
	private List<AbstractConstant> abstractConstants;
	private List<AbstractVariable> abstractVariables;
	private List<IncludedMachine> includedMachines;
	private List<IncludedMachine> extendedMachines;
	private Predicate constraints;
	private List<Operation> operations;
	/**
	 * Filled by the constructor from included machines only and returned by includedSets().
	 */
	private List<Set> includedSets = new ArrayList<Set>();

  public Machine(
    Header header,
    Predicate constraints,
    List<SeenMachine> seenMachines,
    List<IncludedMachine> includedMachines,
    List<IncludedMachine> extendedMachines,
    List<Set> sets,
    List<ConcreteConstant> concreteConstants,
    List<AbstractConstant> abstractConstants,
    List<ConcreteVariable> concreteVariables,
    List<AbstractVariable> abstractVariables,
    Predicate properties,
    Predicate invariant,
    List<Operation> operations)
  {
    super(header, seenMachines, sets, concreteConstants, concreteVariables, properties, invariant);
		
    this.includedMachines = (includedMachines != null) ? includedMachines : Collections.<IncludedMachine>emptyList();
    this.extendedMachines = (extendedMachines != null) ? extendedMachines : Collections.<IncludedMachine>emptyList();
    // Null lists become mutable ArrayLists because the loops below append to them;
    // includedMachines and extendedMachines may be immutable since they are only read.
    this.abstractConstants = (abstractConstants != null) ? abstractConstants : new ArrayList<AbstractConstant>();
		this.abstractVariables = (abstractVariables != null) ? abstractVariables: new ArrayList<AbstractVariable>();
		this.constraints = constraints;
		this.operations = (operations != null) ? operations : new ArrayList<Operation>();
    
		// Extended machines add their sets to this machine's own sets, so sets() and dataByName
		// show them, and their operations to operations().
		for (IncludedMachine extended : this.extendedMachines) {
		  this.abstractVariables.addAll(extended.includedAbstractVariables());
		  this.concreteVariables.addAll(extended.includedConcreteVariables());
		  // Reads the extended machine's sets field directly, so it gets that machine's own sets
		  // plus whatever it gained from its own extensions, but not its includedSets.
		  this.sets.addAll(extended.machine().sets);
		  this.abstractConstants.addAll(extended.machine().abstractConstants);
		  this.concreteConstants.addAll(extended.machine().concreteConstants);
	
		  this.invariant = conjunction(extended.includedInvariant(), this.invariant);
		  this.operations.addAll(extended.includedOperations());
		}
    		
    for (IncludedMachine included : this.includedMachines) {
	    this.abstractVariables.addAll(included.includedAbstractVariables());
	    System.out.println(included.includedConcreteVariables());
	    this.concreteVariables.addAll(included.includedConcreteVariables());
	    // Unlike the sets, included constants go into this machine's own lists, so dataByName
	    // finds included constants but not included sets.
	    includedSets.addAll(included.machine().sets());
	    this.abstractConstants.addAll(included.machine().abstractConstants);
	    this.concreteConstants.addAll(included.machine().concreteConstants);
	    /* TODO found out what to do with promoted variables from includes and if is neccessaty to
	     * prindstalovat their sets
	     */
	    
	    this.invariant = conjunction(included.includedInvariant(), this.invariant);
	    // Included machines contribute operations here too.
	    this.operations.addAll(included.includedOperations());
	  }
	}
	
	// A machine without INVARIANT (a null invariant) adds nothing to the conjunction.
	private static Predicate conjunction(Predicate left, Predicate right) {
		// When both sides are null the result is null, so a machine with no invariant anywhere
		// keeps a null invariant.
		return left == null ? right : right == null ? left : new BinaryPredicate(BinaryPredicate.Operator.CONJUNCTION, left, right);
	}

	@Override
	public List<Set> includedSets() {
	  return includedSets;
	}
	
	public Predicate getConstraints()
	{
		return constraints;			
	}
	
	public List<IncludedMachine> includedMachines()
	{
		return includedMachines;			
	}

  public List<IncludedMachine> extendedMachines()
  {
	  return extendedMachines;
  }
	
	@Override
	public List<AbstractConstant> abstractConstants()
	{
		return abstractConstants;			
	}
	
	@Override
	public List<AbstractVariable> abstractVariables()
	{
		return abstractVariables;			
	}
	
	public List<Operation> operations()
	{
		return operations;
	}
	
	public String toString()
	{
		return "Machine: " + header.name();		
	}
}
