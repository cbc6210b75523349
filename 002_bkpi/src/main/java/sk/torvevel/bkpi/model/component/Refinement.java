/*
 * Models a B refinement: it links to the component it refines and holds its own abstract variables
 * and constants, with null lists replaced by empty mutable ones. Unlike Machine it merges nothing
 * from other machines, and includedSets() is always empty. Implementation follows
 * refinedComponent() through chains of these objects to reach the root Machine.
 */
package sk.torvevel.bkpi.model.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.clause.SeenMachine;
import sk.torvevel.bkpi.model.clause.Set;
import sk.torvevel.bkpi.model.data.AbstractConstant;
import sk.torvevel.bkpi.model.data.AbstractVariable;
import sk.torvevel.bkpi.model.data.ConcreteConstant;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.predicate.Predicate;

public class Refinement extends Component implements AbstractComponent
{
  private AbstractComponent refinedComponent;
			
  private List<AbstractVariable> abstractVariables;
	private List<AbstractConstant> abstractConstants;

	public Refinement(
	  Header header,
	  AbstractComponent refinedComponent,
	  List<SeenMachine> seenMachines,
    List<Set> sets,
    List<AbstractConstant> abstractConstants,
    List<ConcreteConstant> concreteConstants,
    List<AbstractVariable> abstractVariables,
    List<ConcreteVariable> concreteVariables,
    Predicate properties,
    Predicate invariant)
  {
		super(header, seenMachines, sets, concreteConstants, concreteVariables, properties, invariant);
		
    this.refinedComponent = refinedComponent;
		this.abstractVariables = (abstractVariables != null) ? abstractVariables : new ArrayList<AbstractVariable>();
    this.abstractConstants = (abstractConstants != null) ? abstractConstants : new ArrayList<AbstractConstant>();
	}
	
	public AbstractComponent refinedComponent()
	{
		return refinedComponent;			
	}
	
	public String toString()
	{
		// Embeds the refined component's own toString, so a chain prints nested, for example
		// "Refinement: R2 [refined Refinement: R1 [refined Machine: M]]".
		return String.format("Refinement: %s [refined %s]", name(), refinedComponent);		
	}

	@Override
	public List<AbstractVariable> abstractVariables()
	{
		return abstractVariables;			
	}
	
	@Override
	public List<AbstractConstant> abstractConstants()
	{
		return abstractConstants;			
	}

  @Override
  public List<Set> includedSets() {
    // Returns an immutable empty list, so callers must not append to it.
    return Collections.emptyList();
  }
}
