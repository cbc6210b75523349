/*
 * Holds a list of substitutions grouped as one simultaneous substitution.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

public class SimultaneousSubstitution extends Substitution {

    private List<Substitution> substitutions;

    public SimultaneousSubstitution(List<Substitution> substitutions) {
        this.substitutions = substitutions;
    }

    public String toString() {
        return "Simultaneous: " + substitutions;
    }
}
