/*
 * Declares a single-method contract for looking up a Component by its name.
 */
package sk.torvevel.bkpi.parser;

import sk.torvevel.bkpi.model.component.Component;

public interface DependencyResolver {
	public Component getComponent(String name);
}
