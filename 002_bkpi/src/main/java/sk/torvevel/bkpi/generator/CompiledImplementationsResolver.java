/*
 * Picks one implementation per abstract machine for compilation: implementation names are indexed
 * by machine name, and MIPairs records the chosen implementation per machine, updated by
 * generateImplementation.
 */
package sk.torvevel.bkpi.generator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;

public class CompiledImplementationsResolver {

	private Map<String,List<String>> implementations_per_machine;
	Hashtable<String,String> MIPairs;
	
	public CompiledImplementationsResolver()
	{
		implementations_per_machine = new Hashtable<String, List<String>>();
		MIPairs = new Hashtable<String, String>();
	}
	
	/**
	 * Lists each implementation under the machine its abstract machine names; machines without
	 * implementations get no entry.
	 */
	public void createImplementationsPerMachine(List<Machine> machines, List<Implementation> implementations)
	{
		for (Machine m: machines)
		{
			for (Implementation i : implementations)
			{
				if(i.abstractMachine().name().equals(m.name()))
				{
					if(implementations_per_machine.containsKey(m.name()))
						implementations_per_machine.get(m.name()).add(i.name());
					else
					{
						implementations_per_machine.put(m.name(), new ArrayList<String>());
						implementations_per_machine.get(m.name()).add(i.name());
					}
				}
			}
		}	
	}
	
	public void setMIPairs(Hashtable<String,String> table)
	{
		// The given table is used directly, not copied, so generateImplementation edits the
		// caller's table.
		MIPairs = table;
	}
	
	/**
	 * True when impl is or becomes the choice: the first implementation asked about is recorded, a
	 * recorded listed implementation keeps winning, and an unlisted recorded name is replaced by
	 * impl. Machines already in MIPairs need a listing from createImplementationsPerMachine.
	 */
	public boolean generateImplementation(Machine machine, Implementation impl)
	{
		if(MIPairs.containsKey(machine.name()))
		{
			if(MIPairs.get(machine.name()).equals(impl.name()))
			{
				return true;
			}
			else
			{
				if(implementations_per_machine.get(machine.name()).contains(MIPairs.get(machine.name())))
				{
					return false;
				}
				else
				{
					MIPairs.remove(machine.name());
					MIPairs.put(machine.name(), impl.name());
					return true;
				}
			}
		}
		else 
		{
			MIPairs.put(machine.name(), impl.name());
			return true;
		}
	}
}
