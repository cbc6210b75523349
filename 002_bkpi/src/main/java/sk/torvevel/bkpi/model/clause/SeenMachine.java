/*
 * Records a machine seen through a dotted path of names. It precomputes the joined prefix and full
 * name, and keeps an imported flag that callers set after construction.
 */
package sk.torvevel.bkpi.model.clause;

import java.util.List;

import sk.torvevel.bkpi.model.component.Machine;

public class SeenMachine extends ComponentReference {
	

	private boolean isImported;

	private List<String> prefix;
	private Machine machine;

	private String prefixString, fullName;

	public SeenMachine(List<String> prefix, Machine machine) {
		// super(machine) leaves the inherited prefix and name null, so isRenamed() is false and
		// name() returns null; this class keeps its own copies instead.
		super(machine);
		this.prefix = prefix;
		this.machine = machine;
		prefixString = "";
		// Joins the path with dots and no trailing dot: ["a","b"] gives "a.b", and an empty path
		// gives "".
		for (int i=0; i<prefix.size(); ++i) {
			if (i<prefix.size()-1) {
				prefixString += prefix.get(i)+".";
			} else {
				prefixString += prefix.get(i);
			}
		}
		// Example: path ["a","b"] and machine "M" give "a.b.M".
		fullName = (prefix.size() > 0) ? prefixString+"."+machine.name() : machine.name();
	}

	public void setIsImported(boolean imported) {
		this.isImported = imported;
	}

	public boolean isImported() {
		return isImported;
	}

	public List<String> path() {
		return prefix;
	}

	public Machine machine() {
		return machine;
	}


	public String prefixString() {
		return prefixString;
	}


	public String fullName() {
		return fullName;
	}


	/**
	 * Two seen machines are equal only when they have the same prefix string and the very same
	 * Machine object.
	 */
	public boolean equals(Object o) {
		if (o instanceof SeenMachine) {
			return (  this.prefixString.equals( ((SeenMachine) o).prefixString) && (this.machine == ((SeenMachine) o).machine) );
		}
		return false;
	}

}
