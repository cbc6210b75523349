package sk.torvevel.bkpi.complexGui;

import java.io.File;

import sk.torvevel.bkpi.extensions.AccessPolicyManager;

/**
 * Form to editing of access policy definition as text
 */
public class InterfaceAccessPolicyManager extends DefinitionEditor {

    /**
     * Replaced by a new manager on every apply or load, since reading only adds to a manager;
     * callers always take it through getAccessPolicyManager.
     */
    private AccessPolicyManager accessPolicyManager = new AccessPolicyManager();

    /**
     * Sets current access policy manager and shows its definition
     */
    public void setAccessPolicy(AccessPolicyManager accessPolicyManager) {
        this.accessPolicyManager = accessPolicyManager;
        // Refreshed here so the text matches the new manager even while the window is open.
        refreshDefinition();
    }

    /**
     * @return current access policy manager
     */
    public AccessPolicyManager getAccessPolicyManager() {
        return accessPolicyManager;
    }

    String writeDefinition() {
        return accessPolicyManager.WriteAccessPolicy();
    }

    String checkDefinition(String definition) {
        // The checks run in this order, so only the first failing one is reported.
        if (!accessPolicyManager.CheckAccessPolicyDefinitionSyntax(definition)) {
            return "Wrong access policy definition syntax";
        }
        if (!accessPolicyManager.CheckLanguageDuplicationError(definition)) {
            return "A language is defined more than once";
        }
        if (!accessPolicyManager.CheckMachineDuplicationError(definition)) {
            return "A machine is defined more than once for one language";
        }
        return null;
    }

    void readDefinition(String definition) {
        AccessPolicyManager newManager = new AccessPolicyManager();
        // The field is only swapped after reading, so a failing read leaves the old manager
        // current.
        newManager.ReadAccessPolicy(definition);
        accessPolicyManager = newManager;
    }

    String checkDefinition(File file) {
        return accessPolicyManager.CheckMachineDuplicationError(file) ? null : "Wrong access policy definition file";
    }

    void readDefinition(File file) {
        AccessPolicyManager newManager = new AccessPolicyManager();
        // Same swap as for text, so a failing file read keeps the old manager.
        newManager.ReadAccessPolicy(file);
        accessPolicyManager = newManager;
    }

    /**
     * Creates new form InterfaceAccessPolicyManager
     */
    public InterfaceAccessPolicyManager() {
        super("access policy", true);
    }
}
