package sk.torvevel.bkpi.complexGui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import sk.torvevel.bkpi.extensions.ExcludedWordsManager;

/**
 * Form to editing of excluded words definition as text
 */
public class InterfaceManagerGui extends javax.swing.JFrame {

    /**
     * Edited in place: the window that hands it over keeps reading the same instance.
     */
    private ExcludedWordsManager excludedWordsManager = new ExcludedWordsManager();
    /**
     * File the definition came from; Save writes there, or asks for a file while it is null.
     */
    private File excludedWordsFile = null;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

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

    public void setVisible(boolean b) {
        if (b && !isVisible()) {
            refreshDefinition();
        }
        super.setVisible(b);
    }

    void refreshDefinition() {
        jTextArea1.setText(excludedWordsManager.WriteExcludedWords());
    }

    /**
     * Replaces the words of every language named in the current definition by the given
     * definition. Returns null, or the reason why nothing was changed.
     */
    String applyDefinition(String definition) {
        if (!excludedWordsManager.checkExcludedWordsDefinition(definition)) {
            return "Wrong excluded words definition";
        }
        // There is no reset of all languages, so each language written out is reset on its own.
        Matcher languages = Pattern.compile("#LANGUAGES = \\[(\\w+)\\]").matcher(excludedWordsManager.WriteExcludedWords());
        while (languages.find()) {
            excludedWordsManager.ResetExcludedWords(languages.group(1));
        }
        excludedWordsManager.ReadExcludedWords(definition);
        refreshDefinition();
        return null;
    }

    /**
     * Reads a definition file, keeping the current words or replacing them. Returns null, or the
     * reason why nothing was changed.
     */
    String loadDefinition(File file, boolean keep) {
        if (!excludedWordsManager.checkExcludedWordsDefinition(file)) {
            return "Wrong excluded words definition file";
        }
        if (!keep) {
            applyDefinition("");
        }
        excludedWordsManager.ReadExcludedWords(file);
        refreshDefinition();
        return null;
    }

    /**
     * Creates new form InterfaceManagerGui
     */
    public InterfaceManagerGui() {
        initComponents();
    }

    private void initComponents() {

        setTitle("Excluded words definition");

        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();

        jTextArea1.setColumns(50);
        jTextArea1.setRows(18);
        jScrollPane1.setViewportView(jTextArea1);

        jButton1.setText("Save ...");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Load ...");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Cancel");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Apply");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                .addGroup(layout1.createSequentialGroup()
                                        .addComponent(jButton1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 26, Short.MAX_VALUE)
                                        .addComponent(jButton3)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton4)))
                        .addContainerGap())
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton1)
                                .addComponent(jButton2)
                                .addComponent(jButton3)
                                .addComponent(jButton4))
                        .addContainerGap())
        );
        pack();
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        String error = applyDefinition(jTextArea1.getText());
        if (error != null) {
            JOptionPane.showMessageDialog(null, error);
        }
    }

    /**
     * Cancel drops the unapplied edits before hiding.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        refreshDefinition();
        this.setVisible(false);
    }

    /**
     * The edited text is applied first, so the file holds what the manager holds.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        String error = applyDefinition(jTextArea1.getText());
        if (error != null) {
            JOptionPane.showMessageDialog(null, error);
            return;
        }
        File f1 = excludedWordsFile;
        if (f1 == null) {
            FileDialog fd = new FileDialog(new Frame(), "Save excluded words definition", FileDialog.SAVE);
            fd.setVisible(true);
            if (fd.getFile() == null) {
                return;
            }
            f1 = new File(fd.getDirectory() + fd.getFile());
        }
        excludedWordsManager.WriteExcludedWords(f1);
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        FileDialog fd = new FileDialog(new Frame(), "Load excluded words definition", FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getFile() != null) {
            File f1 = new File(fd.getDirectory() + fd.getFile());
            boolean keep = false;
            if (excludedWordsManager.WriteExcludedWords().length() > 0) {
                int answer = JOptionPane.showConfirmDialog(null, "Would you like to keep already defined\nexcluded words", "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if (answer != 0 && answer != 1) {
                    return;
                }
                keep = (answer == 0);
            }
            String error = loadDefinition(f1, keep);
            if (error != null) {
                JOptionPane.showMessageDialog(null, error);
            }
        }
    }
}
