package sk.torvevel.bkpi.complexGui;

import sk.torvevel.bkpi.extensions.CompiledImplementationManager;

/**
 * Form to editing of compiled implementations definition as text
 */
public class InterfaceCompiledImplementationsManager extends DefinitionEditor {

    /**
     * The manager is taken from this form each time, because it is set there only after this
     * window has been created.
     */
    private InteractiveCompiledImplementationsManager icim;

    /**
     * Sets interactive manager whose compiled implementations manager is edited
     */
    public void setICIM(InteractiveCompiledImplementationsManager icim) {
        // Nothing is refreshed here; the text is written when the window is shown.
        this.icim = icim;
    }

    String writeDefinition() {
        CompiledImplementationManager manager = icim.getCompiledImplementationsManager();
        // With no project selected, the text area is empty.
        return manager == null ? "" : manager.WriteMIPairDefinition();
    }

    String checkDefinition(String definition) {
        CompiledImplementationManager manager = icim.getCompiledImplementationsManager();
        if (manager == null) {
            return "No project selected";
        }
        if (!manager.CheckMIDefinitionSyntax(definition)) {
            return "Wrong machine-implementation pairs definition syntax";
        }
        if (!manager.CheckMIPairDuplicationError(definition)) {
            return "A machine is defined more than once for one language";
        }
        return null;
    }

    /**
     * Replaces all machine-implementation pairs by the given definition, in place, and refreshes
     * the tables.
     */
    void readDefinition(String definition) {
        // Never null here, since checkDefinition rejects a missing manager before applyDefinition
        // reads.
        CompiledImplementationManager manager = icim.getCompiledImplementationsManager();
        // Reset first, so the definition replaces the pairs instead of joining them.
        manager.resetMachineImplementationPairs();
        manager.ReadMIPairDefinition(definition);
        // The tables show these pairs and are refreshed after they change.
        icim.refreshTables();
    }

    /**
     * Creates new form InterfaceCompiledImplementationsManager
     */
    public InterfaceCompiledImplementationsManager() {
        super("compiled implementations", false);
    }
}
