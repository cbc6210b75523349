/*
 * Defines the accessors a model component exposes, returning its abstract and concrete variables
 * and constants, its sets, and its included sets, each as a list.
 */
package sk.torvevel.bkpi.model.component;

import java.util.List;

import sk.torvevel.bkpi.model.clause.Set;
import sk.torvevel.bkpi.model.data.AbstractConstant;
import sk.torvevel.bkpi.model.data.AbstractVariable;
import sk.torvevel.bkpi.model.data.ConcreteConstant;
import sk.torvevel.bkpi.model.data.ConcreteVariable;

public interface AbstractComponent {

	List<AbstractVariable> abstractVariables();

	List<AbstractConstant> abstractConstants();

	List<ConcreteConstant> concreteConstants();

	List<ConcreteVariable> concreteVariables();

	List<Set> sets();
	
	/**
	 * Separate from sets(), so a caller that needs both lists must call each accessor.
	 */
	List<Set> includedSets();

}
