/*
 * Names a machine used by another component, with an optional prefix. Subclasses use the prefix to
 * tell apart several uses of one machine.
 */
package sk.torvevel.bkpi.model.clause;

import sk.torvevel.bkpi.model.component.Machine;

public class ComponentReference {


	private String prefix;
	private String name;
	private Machine machine;


	public ComponentReference(Machine machine) {
		this.machine = machine;
	}


	/**
	 * With prefix "inst" and machine "M", name is "inst.M". A null prefix gives plain "M". The
	 * one-argument constructor sets neither prefix nor name.
	 */
	public ComponentReference(String prefix, Machine machine) {
		this.prefix = prefix;
		this.machine = machine;
		this.name = (prefix != null) ? prefix+"."+machine.name() : machine.name();
	}
	

	public Machine machine() {
		return machine;
	}
	

	/**
	 * Both null and "" count as not renamed, so callers can pass either.
	 */
	public boolean isRenamed() {
		return prefix != null && prefix.length() > 0;
	}
	

	public String prefixString() {
		return prefix;
	}


	public String name() {
		return name;
	}


}
