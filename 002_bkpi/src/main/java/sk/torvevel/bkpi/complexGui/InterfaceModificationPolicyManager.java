package sk.torvevel.bkpi.complexGui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import sk.torvevel.bkpi.extensions.ModificationPolicyManager;

/**
 * Form to editing of modification policy definition as text
 */
public class InterfaceModificationPolicyManager extends javax.swing.JFrame {

    /**
     * Replaced by a new manager on every apply or load, since reading only adds to a manager;
     * callers always take it through getModificationPolicyManager.
     */
    private ModificationPolicyManager modificationPolicyManager = new ModificationPolicyManager();
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    /**
     * Sets current modification policy manager and shows its definition
     */
    public void setModificationPolicyManager(ModificationPolicyManager modificationPolicyManager) {
        this.modificationPolicyManager = modificationPolicyManager;
        refreshDefinition();
    }

    /**
     * @return current modification policy manager
     */
    public ModificationPolicyManager getModificationPolicyManager() {
        return modificationPolicyManager;
    }

    public void setVisible(boolean b) {
        if (b && !isVisible()) {
            refreshDefinition();
        }
        super.setVisible(b);
    }

    void refreshDefinition() {
        jTextArea1.setText(modificationPolicyManager.WriteModificationPolicy());
    }

    /**
     * Returns null when the definition is right, otherwise the reason
     */
    private String checkDefinition(String definition) {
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

    /**
     * Replaces the whole policy by the given definition. Returns null, or the reason why nothing
     * was changed.
     */
    String applyDefinition(String definition) {
        String error = checkDefinition(definition);
        if (error == null) {
            ModificationPolicyManager newManager = new ModificationPolicyManager();
            newManager.ReadModificationPolicy(definition);
            setModificationPolicyManager(newManager);
        }
        return error;
    }

    /**
     * Replaces the whole policy by the definition in the file. Returns null, or the reason why
     * nothing was changed.
     */
    String loadDefinition(File file) {
        if (!modificationPolicyManager.CheckMachineDuplicationError(file)) {
            return "Wrong modification policy definition file";
        }
        ModificationPolicyManager newManager = new ModificationPolicyManager();
        newManager.ReadModificationPolicy(file);
        setModificationPolicyManager(newManager);
        return null;
    }

    void saveDefinition(File file) throws IOException {
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(modificationPolicyManager.WriteModificationPolicy());
        } finally {
            fw.close();
        }
    }

    /**
     * Creates new form InterfaceModificationPolicyManager
     */
    public InterfaceModificationPolicyManager() {
        initComponents();
    }

    private void initComponents() {

        setTitle("Modification policy definition");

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
        FileDialog fd = new FileDialog(new Frame(), "Save modification policy definition", FileDialog.SAVE);
        fd.setVisible(true);
        if (fd.getFile() != null) {
            try {
                saveDefinition(new File(fd.getDirectory() + fd.getFile()));
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Unable to write file: " + e.getMessage());
            }
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        FileDialog fd = new FileDialog(new Frame(), "Load modification policy definition", FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getFile() != null) {
            String error = loadDefinition(new File(fd.getDirectory() + fd.getFile()));
            if (error != null) {
                JOptionPane.showMessageDialog(null, error);
            }
        }
    }
}
