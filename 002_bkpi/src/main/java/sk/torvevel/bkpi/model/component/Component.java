/*
 * Abstract base holding what Machine, Refinement and Implementation share: header, sets, seen
 * machines, concrete constants and variables, properties and invariant. Subclass constructors call
 * this constructor first. Machine's constructor then appends to the protected lists in place.
 * Parameter queries go through the Header, and dataByName resolves a name against the constants
 * and sets.
 */
package sk.torvevel.bkpi.model.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.generator.Utilities;
import sk.torvevel.bkpi.model.clause.EnumeratedSet;
import sk.torvevel.bkpi.model.clause.OperationDeclaration;
import sk.torvevel.bkpi.model.clause.SeenMachine;
import sk.torvevel.bkpi.model.clause.Set;
import sk.torvevel.bkpi.model.data.ConcreteConstant;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.data.ScalarParameter;
import sk.torvevel.bkpi.model.data.SetParameter;
import sk.torvevel.bkpi.model.predicate.Predicate;

public abstract class Component
{
	/**
	 * Source of name() and every parameter query, so it must be non-null for those methods to
	 * work.
	 */
	protected Header header;

	protected List<Set> sets;
	protected List<SeenMachine> seenMachines;

	protected List<ConcreteConstant> concreteConstants;
	protected List<ConcreteVariable> concreteVariables;
	
	protected Predicate properties;
	
	// INVARIANT - A predicate describing the machine component variables. It is preserved by the initialization and the operations
	protected Predicate invariant;

	/**
	 * Assigned by the Implementation constructor; this constructor leaves it unset, so it stays
	 * null unless a subclass fills it.
	 */
	protected List<OperationDeclaration> promotedOperations;
	
  public Component(
	  Header header,
	  List<SeenMachine> seenMachines,
	  List<Set> sets,
    List<ConcreteConstant> concreteConstants,
    List<ConcreteVariable> concreteVariables,
    Predicate properties,
	  Predicate invariant)
  {
		this.header = header;

		// Null lists become fresh ArrayLists rather than immutable empty lists, so Machine's
		// constructor can later append extended machines' sets and constants to them.
		this.sets = (sets != null) ? sets : new ArrayList<Set>();
		this.seenMachines = (seenMachines != null) ? seenMachines : Collections.emptyList();

		this.concreteConstants = (concreteConstants != null) ? concreteConstants : new ArrayList<ConcreteConstant>();
		this.concreteVariables = (concreteVariables != null) ? concreteVariables : new ArrayList<ConcreteVariable>();
		this.properties = properties;
	
		this.invariant = invariant;
	}
	
	public List<DataField> formalParameters()
	{
		return header.parameters();
	}
	
	public List<SetParameter> setParameters()
	{
		return Utilities.filter(header.parameters(), SetParameter.class);
	}

	public List<ScalarParameter> scalarParameters()
	{
		return Utilities.filter(header.parameters(), ScalarParameter.class);
	}
	
	public String name()
  {
	  return header.name();
  }
	
	/**
	 * Read-only view: callers cannot add to it, but later appends to the underlying list still
	 * show through.
	 */
	public List<SeenMachine> seenMachines()
  {
	  return Collections.unmodifiableList(seenMachines);
  }

	public List<Set> sets()
  {
	  return Collections.unmodifiableList(sets);
  }
	
	public List<EnumeratedSet> enumeratedSets()
	{
		return Utilities.filter(sets, EnumeratedSet.class);
	}
	
	public List<ConcreteConstant> concreteConstants()
	{
	  // Returns the live list, so constants added here or by Machine's constructor are seen by
	  // dataByName.
	  return concreteConstants;
	}
  
  public List<ConcreteVariable> concreteVariables()
  {
	  return concreteVariables;
  }
    
  public Predicate getProperties()
  {
	  return properties;
  }
    
	public Predicate invariant()
	{
		return invariant;
	}

	public Predicate properties()
	{
		return properties;
	}

	public List<OperationDeclaration> promotedOperations()
	{
		return promotedOperations;
	}
	
	/**
	 * Linear search: concrete constants first, then sets, returning the first name match.
	 * Variables and parameters are not searched, and an unknown name yields null.
	 */
	public DataField dataByName(String name)
	{
		for (ConcreteConstant constant : concreteConstants)
		{
			if (constant.name().equals(name))
				return constant;
		}
		
		for (Set set : sets)
		{
			if (set.name().equals(name))
				return set;
		}
		
		return null;
	}
}
