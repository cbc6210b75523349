/*
 * Empty subclass of Substitution with no fields or added behaviour.
 */
package sk.torvevel.bkpi.model.substitution;

public class LetSubstitution extends Substitution {
	
}
