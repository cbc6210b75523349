/*
 * Holds an ordered list of substitutions to be applied one after another.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

public class SequenceSubstitution extends Substitution {

    private List<Substitution> substitutions;

    public SequenceSubstitution(List<Substitution> substitutions) {
        this.substitutions = substitutions;
    }

    public List<Substitution> getSubstitutions() {
        return substitutions;
    }

    /**
     * The list is printed with its own toString.
     */
    public String toString() {
        return "Sequence: " + substitutions;
    }
}
