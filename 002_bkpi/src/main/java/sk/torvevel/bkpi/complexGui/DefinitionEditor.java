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

/**
 * Form to editing of a definition as text: Apply and Cancel, and Save / Load when the definition
 * has files. Subclasses hold the manager behind it.
 */
abstract class DefinitionEditor extends javax.swing.JFrame {

    /**
     * What is defined, as in "Save access policy definition"
     */
    private final String what;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    /**
     * @return current definition as text
     */
    abstract String writeDefinition();

    /**
     * Returns null when the definition is right, otherwise the reason
     */
    abstract String checkDefinition(String definition);

    /**
     * Makes the checked definition the current one
     */
    abstract void readDefinition(String definition);

    /**
     * Returns null when the definition file is right, otherwise the reason
     */
    String checkDefinition(File file) {
        // Only reached through Load, which exists only when files is true; subclasses built with
        // files override both file methods.
        throw new UnsupportedOperationException();
    }

    /**
     * Makes the checked definition file the current one
     */
    void readDefinition(File file) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return file Save writes to without asking, null to ask for one
     */
    File definitionFile() {
        // Null makes Save open a file dialog every time.
        return null;
    }

    public void setVisible(boolean b) {
        // Only on the change to visible, so hiding or showing again does not throw away text being
        // edited.
        if (b && !isVisible()) {
            refreshDefinition();
        }
        super.setVisible(b);
    }

    void refreshDefinition() {
        jTextArea1.setText(writeDefinition());
    }

    /**
     * Replaces the definition by the given one. Returns null, or the reason why nothing was
     * changed.
     */
    String applyDefinition(String definition) {
        // Checked before reading, so a rejected definition leaves the manager and the edited text
        // as they were.
        String error = checkDefinition(definition);
        if (error == null) {
            readDefinition(definition);
            // The text area then shows the definition as the manager writes it, not as it was
            // typed.
            refreshDefinition();
        }
        return error;
    }

    /**
     * Replaces the definition by the one in the file. Returns null, or the reason why nothing
     * was changed.
     */
    String loadDefinition(File file) {
        // As in applyDefinition, a rejected file changes nothing.
        String error = checkDefinition(file);
        if (error == null) {
            readDefinition(file);
            refreshDefinition();
        }
        return error;
    }

    /**
     * Loads the file chosen by Load. Returns null, or the reason why nothing was changed.
     */
    String loadChosenFile(File file) {
        // Subclasses may ask something first; by default the file is loaded straight away.
        return loadDefinition(file);
    }

    void saveDefinition(File file) throws IOException {
        // FileWriter uses the platform default charset; the finally closes the file even when
        // writing fails.
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(writeDefinition());
        } finally {
            fw.close();
        }
    }

    /**
     * Creates new form with Save and Load buttons when files is true
     */
    DefinitionEditor(String what, boolean files) {
        this.what = what;
        initComponents(files);
    }

    private void initComponents(boolean files) {

        // what must not be empty; "access policy" gives the title "Access policy definition".
        setTitle(Character.toUpperCase(what.charAt(0)) + what.substring(1) + " definition");

        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jButton3 = new JButton();
        jButton4 = new JButton();

        jTextArea1.setColumns(50);
        jTextArea1.setRows(18);
        jScrollPane1.setViewportView(jTextArea1);

        if (files) {
            // jButton1 and jButton2 stay null when files is false and are only used under files.
            jButton1 = new JButton();
            jButton2 = new JButton();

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
        }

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
        GroupLayout.SequentialGroup buttons = layout1.createSequentialGroup();
        GroupLayout.ParallelGroup buttonsRow = layout1.createParallelGroup(GroupLayout.Alignment.BASELINE);
        if (files) {
            // Save and Load sit left; a gap of at least 26 pushes Cancel and Apply to the right
            // edge.
            buttons.addComponent(jButton1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButton2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 26, Short.MAX_VALUE);
            buttonsRow.addComponent(jButton1)
                    .addComponent(jButton2);
        }
        buttons.addComponent(jButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton4);
        buttonsRow.addComponent(jButton3)
                .addComponent(jButton4);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING, buttons))
                        .addContainerGap())
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(buttonsRow)
                        .addContainerGap())
        );
        pack();
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        String error = applyDefinition(jTextArea1.getText());
        if (error != null) {
            // On error the window stays open with the edited text, so it can be corrected.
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
        File file = definitionFile();
        if (file == null) {
            FileDialog fd = new FileDialog(new Frame(), "Save " + what + " definition", FileDialog.SAVE);
            fd.setVisible(true);
            // A cancelled dialog gives no file name; the definition stays applied but nothing is
            // written.
            if (fd.getFile() == null) {
                return;
            }
            file = new File(fd.getDirectory() + fd.getFile());
        }
        try {
            saveDefinition(file);
        } catch (IOException e) {
            // The definition stays applied even when writing the file fails.
            JOptionPane.showMessageDialog(null, "Unable to write file: " + e.getMessage());
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        FileDialog fd = new FileDialog(new Frame(), "Load " + what + " definition", FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getFile() != null) {
            // No file name means the dialog was cancelled.
            String error = loadChosenFile(new File(fd.getDirectory() + fd.getFile()));
            if (error != null) {
                JOptionPane.showMessageDialog(null, error);
            }
        }
    }
}
