package sk.torvevel.bkpi.complexGui;

import java.io.File;

import sk.torvevel.bkpi.extensions.ModificationPolicyManager;

/**
 * Form to editing of modification policy definition as text
 */
public class InterfaceModificationPolicyManager extends DefinitionEditor {

    /**
     * Replaced by a new manager on every apply or load, since reading only adds to a manager;
     * callers always take it through getModificationPolicyManager.
     */
    private ModificationPolicyManager modificationPolicyManager = new ModificationPolicyManager();

    /**
     * Sets current modification policy manager and shows its definition
     */
    public void setModificationPolicyManager(ModificationPolicyManager modificationPolicyManager) {
        this.modificationPolicyManager = modificationPolicyManager;
        // Refreshed so the text matches the new manager even while the window is open.
        refreshDefinition();
    }

    /**
     * @return current modification policy manager
     */
    public ModificationPolicyManager getModificationPolicyManager() {
        return modificationPolicyManager;
    }

    String writeDefinition() {
        return modificationPolicyManager.WriteModificationPolicy();
    }

    String checkDefinition(String definition) {
        // The checks run in this order, so only the first failing one is reported.
        if (!modificationPolicyManager.CheckModificationPolicyDefinitionSyntax(definition)) {
            return "Wrong modification policy definition syntax";
        }
        if (!modificationPolicyManager.CheckLanguageDuplicationError(definition)) {
            return "A language is defined more than once";
        }
        if (!modificationPolicyManager.CheckMachineDuplicationError(definition)) {
            return "A machine is defined more than once for one language";
        }
        return null;
    }

    void readDefinition(String definition) {
        ModificationPolicyManager newManager = new ModificationPolicyManager();
        // The new manager starts empty, so the definition replaces the old policy instead of
        // joining it.
        newManager.ReadModificationPolicy(definition);
        // Swapped only after a completed read, so a failing read keeps the old manager.
        modificationPolicyManager = newManager;
    }

    String checkDefinition(File file) {
        return modificationPolicyManager.CheckMachineDuplicationError(file) ? null : "Wrong modification policy definition file";
    }

    void readDefinition(File file) {
        ModificationPolicyManager newManager = new ModificationPolicyManager();
        // As for text, the old manager stays current until the file has been read.
        newManager.ReadModificationPolicy(file);
        modificationPolicyManager = newManager;
    }

    /**
     * Creates new form InterfaceModificationPolicyManager
     */
    public InterfaceModificationPolicyManager() {
        super("modification policy", true);
    }
}
