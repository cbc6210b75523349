/*
 * Groups one machine with its ordered refinements and optional implementation. It also stores the
 * dependency data that Project's tree building records on it: imported modules, sees dependencies
 * between machines, import paths for seen machines and seen-reference delegations. sortedImports
 * uses the recorded sees dependencies to order the implementation's imports, putting imports with
 * shorter sees chains first.
 */
package sk.torvevel.bkpi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.clause.SeenMachine;
import sk.torvevel.bkpi.model.component.Component;
import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.component.Refinement;
import sk.torvevel.bkpi.parser.Couple;

//pre kazdy stroj by som mal komponenty ktore som preparsoval
public class Module {
	private Machine machine;
	/**
	 * Stays an immutable empty list for modules built from a machine only. The two-argument
	 * constructor replaces it with the caller's list itself.
	 */
	private List<Refinement> refinements = Collections.emptyList();
	private Implementation implementation;
	/**
	 * Ordered machine first, then refinements from most abstract to most concrete, then the
	 * implementation if any, so the last entry is the most refined component.
	 */
	private List<Component> components;
	private List<Module> importedModules;
	/**
	 * Seen machines delegated through this module, kept free of repeats by
	 * addSeenReferenceDelegation.
	 */
	private List<SeenMachine> seesReferencesDelegations = new ArrayList<SeenMachine>(2);
	
	//dependencie z Sees ktore ovlivnuju generovanie obsahu moduleov
	private List<Couple<Machine,Machine>> seesDependencies = new ArrayList<Couple<Machine,Machine>>();

	//nemam tie seesCHainy ktore netreba
	//mam iba delegacie ako sa dostat
	private Map<SeenMachine,List<Import>> map = new Hashtable<SeenMachine,List<Import>>();

	public Module(Machine machine, List<Refinement> refinements, Implementation impl ){
		// Chains through the other constructors, so components already holds the machine and
		// refinements before the implementation is appended last.
		this(machine, refinements);
		if(impl != null){
			components.add(impl);
			this.implementation = impl;
			System.out.println("jj : " + implementation.name() );
		}
	}
	
	public Module(Machine machine, List<Refinement> refinements ){
		this(machine);
		this.refinements = refinements;
		this.components.addAll(refinements);

	}

	/**
	 * Base constructor that every other one chains to; it creates components, so the others can
	 * append only after it has run.
	 */
	public Module(Machine machine){
		this.machine = machine;
		this.components = new ArrayList<Component>();
		components.add(machine);
	}

	public Machine machine(){
		return machine;
	}
	
	public Implementation implementation(){
		return implementation;
	}

	public List<Refinement> refinements(){
		return refinements;
	}
	
	public List<Component> components(){
		return components;
	}
	
	/**
	 * components always contains at least the machine, so this never indexes an empty list. It
	 * yields the implementation if present, otherwise the last refinement, otherwise the machine.
	 */
	public Component lastComponent(){
		int lastIndex = components.size()-1;
		return components.get(lastIndex);
	}
	
	public void setImportedModules(List<Module> importedModules){
		this.importedModules = importedModules;
	}
	
	public List<Module> getImportedModules(){
		return importedModules;
	}

	public void addImportPath(SeenMachine source, List<Import> target){
		// Hashtable rejects null keys and values, so a null source or target throws
		// NullPointerException.
		map.put(source,target);
	}
	
	public List<Import> getImportPath(SeenMachine source){
		return map.get(source);
	}

	public void addSeesDependency(Machine m1, Machine m2){
		Couple<Machine,Machine> c = new Couple<Machine,Machine>(m1,m2);
		// contains relies on Couple's equals, so a pair already recorded is not added a second
		// time.
		if( ! seesDependencies.contains(c) ){
			seesDependencies.add(c);
		}
	}
	
	public List<Couple<Machine,Machine>> seesDependencies(){
		return seesDependencies;
	}

	/**
	 * Same ordering as the no-argument sortedImports, applied to the given list instead of the
	 * implementation's imports.
	 */
	public List<Import> sortedImports(List<Import> imports){

		List<Couple<Import, Integer>> c = new ArrayList<Couple<Import, Integer>>(seesDependencies.size());

		for(Import i: imports){

			boolean bb = true;
			int q = 0;
			Machine iMachine = i.machine();

			while(iMachine != null){

				if(q > seesDependencies.size() ){
					throw new IllegalStateException("Cycle in Sees!");
				}

				bb = false;
				for(Couple<Machine,Machine> conn: seesDependencies ){
					if(iMachine == conn.first() ){
						iMachine = conn.second();
						q++;
						bb = true;
						break;
					}
				}

				if( bb == false){
					iMachine = null;
				}
			}

			c.add( new Couple<Import, Integer>(i, q));

		}

        Collections.sort(c, new Comparator<Couple<Import, Integer>>() {
            @Override
            public int compare(Couple<Import, Integer> c, Couple<Import, Integer> c2) {
                return c.second() - c2.second();
            }
        });
        
		List<Import> l = new ArrayList<Import>();
		for(Couple<Import, Integer> i: c){
			l.add(i.first());
		}

		return l;
	}

	//sorts the implementation imports by the length of their sees dependency chain
	public List<Import> sortedImports(){

		List<Couple<Import, Integer>> c = new ArrayList<Couple<Import, Integer>>(seesDependencies.size());

		// Needs an implementation; for a module without one, implementation() is null and this
		// throws NullPointerException.
		for(Import i: implementation.imports()){

			boolean bb = true;
			int q = 0;
			Machine iMachine = i.machine();


			// Follows the sees chain from the import's machine. Each step takes the first couple
			// whose first machine is the current one (by identity) and moves to its second, and q
			// counts the steps. Example: with (A,B) and (B,C) recorded, an import of A gets q=2, B
			// gets 1 and C gets 0.
			while(iMachine != null){

				// A chain longer than the number of recorded couples must revisit a machine, so q
				// above that count is reported as a cycle. With (A,B) and (B,A) recorded, the
				// throw happens when q reaches 3.
				if(q > seesDependencies.size() ){
					throw new IllegalStateException("Cycle in Sees!");
				}

				//set false for while cycle
				bb = false;
				for(Couple<Machine,Machine> conn: seesDependencies ){
					if(iMachine == conn.first() ){
						iMachine = conn.second();
						q++;
						bb = true;
						break;
					}
				}

				if( bb == false){
					iMachine = null;
				}
			}

			c.add( new Couple<Import, Integer>(i, q));

		}

        // Sorts ascending by chain length. Collections.sort is stable, so imports with equal
        // lengths keep their declared order. The example above sorts to C, B, A.
        Collections.sort(c, new Comparator<Couple<Import, Integer>>() {
            @Override
            public int compare(Couple<Import, Integer> c, Couple<Import, Integer> c2) {
                return c.second() - c2.second();
            }
        });
        
		List<Import> l = new ArrayList<Import>();
		for(Couple<Import, Integer> i: c){
			l.add(i.first());
		}

		return l;

	}
	
	public void addSeenReferenceDelegation(SeenMachine seenM){
		
		//check if delegation already exists?
		for(SeenMachine delegation: seesReferencesDelegations){
			// A delegation counts as already present when its prefix text is equal and it refers
			// to the very same machine object.
			if(delegation.prefixString().equals(seenM.prefixString()) && delegation.machine() == seenM.machine() ){
				return;
			}
		}

		seesReferencesDelegations.add(seenM);
		
	}
	
	public List<SeenMachine> seesReferencesDelegations(){
		return seesReferencesDelegations;
	}

	@Override
	public String toString() {
		return "Module: " + machine.name();
	}
	
	
}//end Module
