package sk.torvevel.bkpi.complexGui;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import sk.torvevel.bkpi.extensions.ExcludedWordsManager;

/**
 * Form to editing of excluded words definition as text
 */
public class InterfaceManagerGui extends DefinitionEditor {

    /**
     * Edited in place: the window that hands it over keeps reading the same instance.
     */
    private ExcludedWordsManager excludedWordsManager = new ExcludedWordsManager();
    /**
     * File the definition came from; Save writes there, or asks for a file while it is null.
     */
    private File excludedWordsFile = null;

    /**
     * Sets current excluded words manager and shows its definition
     */
    public void SetExcludedWordsmanager(ExcludedWordsManager excludedWordsManager) {
        this.excludedWordsManager = excludedWordsManager;
        refreshDefinition();
    }

    /**
     * Sets file into which the definition is saved, null when there is none
     */
    public void SetExcludedWordsFile(File excludedWordsFile) {
        this.excludedWordsFile = excludedWordsFile;
    }

    File definitionFile() {
        // When set, Save writes there without asking.
        return excludedWordsFile;
    }

    String writeDefinition() {
        return excludedWordsManager.WriteExcludedWords();
    }

    String checkDefinition(String definition) {
        return excludedWordsManager.checkExcludedWordsDefinition(definition) ? null : "Wrong excluded words definition";
    }

    /**
     * Replaces the words of every language named in the current definition by the given
     * definition.
     */
    void readDefinition(String definition) {
        // There is no reset of all languages, so each language written out is reset on its own.
        Matcher languages = Pattern.compile("#LANGUAGES = \\[(\\w+)\\]").matcher(excludedWordsManager.WriteExcludedWords());
        // Languages come from the definition as written before the read, so "#LANGUAGES = [java]"
        // resets java; names with other than word characters are not matched.
        while (languages.find()) {
            excludedWordsManager.ResetExcludedWords(languages.group(1));
        }
        // Read after all resets, so the new words are not cleared.
        excludedWordsManager.ReadExcludedWords(definition);
    }

    String checkDefinition(File file) {
        return excludedWordsManager.checkExcludedWordsDefinition(file) ? null : "Wrong excluded words definition file";
    }

    /**
     * Adds the file's words to the current ones.
     */
    void readDefinition(File file) {
        excludedWordsManager.ReadExcludedWords(file);
    }

    /**
     * Reads a definition file, keeping the current words or replacing them. Returns null, or the
     * reason why nothing was changed.
     */
    String loadDefinition(File file, boolean keep) {
        // Cleared only when the file passes its check, so a rejected file keeps the current words.
        if (!keep && checkDefinition(file) == null) {
            applyDefinition("");
        }
        return loadDefinition(file);
    }

    /**
     * Asks whether the words already defined are kept.
     */
    String loadChosenFile(File file) {
        boolean keep = false;
        // With no words defined there is nothing to keep, so no question is asked.
        if (excludedWordsManager.WriteExcludedWords().length() > 0) {
            int answer = JOptionPane.showConfirmDialog(null, "Would you like to keep already defined\nexcluded words", "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // 0 is Yes (keep) and 1 is No (replace); Cancel or closing the dialog loads nothing
            // and shows no error.
            if (answer != 0 && answer != 1) {
                return null;
            }
            keep = (answer == 0);
        }
        return loadDefinition(file, keep);
    }

    void saveDefinition(File file) throws IOException {
        // Written by the manager itself rather than through FileWriter.
        excludedWordsManager.WriteExcludedWords(file);
    }

    /**
     * Creates new form InterfaceManagerGui
     */
    public InterfaceManagerGui() {
        super("excluded words", true);
    }
}
