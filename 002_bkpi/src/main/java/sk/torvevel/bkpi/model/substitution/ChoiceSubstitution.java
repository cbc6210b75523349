/*
 * Holds the alternatives of a choice, and the constructor accepts only lists of two or more,
 * throwing IllegalArgumentException otherwise.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

public class ChoiceSubstitution extends Substitution  {
	private List<Substitution> choices;
	
	public ChoiceSubstitution(List<Substitution> choices) {
		if (choices.size() >= 2) {
			this.choices = choices;
		} else {
			throw new IllegalArgumentException("List must contains at least 2 substitutions");
		}
	}
	
	public List<Substitution> choices() {
		return choices;
	}
}
