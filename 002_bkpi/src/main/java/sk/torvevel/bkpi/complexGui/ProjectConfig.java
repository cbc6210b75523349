/*
 * Shows and edits the four definition paths stored in a project's configuration file: compiled
 * implementations, excluded words, modification policy and access policy. The caller sets the file
 * with setConfigurationFile and then calls refreshProjectConfig, which copies the values read by
 * ProjectConfigurationFileReader into the text fields. Browse buttons fill a field from a file
 * dialog, and Save passes the fields to saveProjectConfig, which checks them and writes them
 * through a fresh reader. Cancel reloads the fields from the file, so unsaved edits are lost.
 */
package sk.torvevel.bkpi.complexGui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import sk.torvevel.bkpi.configReaders.ProjectConfigurationFileReader;

/**
 * Form to project's configuration
 */
public class ProjectConfig extends javax.swing.JFrame {

    /**
     * The selected project's configuration file, null while no project is selected.
     */
    private File configurationFile = null;
    /**
     * Buttons 1 to 4 are the Browse buttons for text fields 1 to 4 in the same order; 5 saves and
     * 6 cancels.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    /**
     * Package-private text fields, in order: compiled implementations, excluded words,
     * modification policy, access policy; refreshProjectConfig and saveProjectConfig both rely on
     * this order.
     */
    JTextField jTextField1;
    JTextField jTextField2;
    JTextField jTextField3;
    JTextField jTextField4;

    /**
     * Sets the project configuration file edited by this form
     */
    public void setConfigurationFile(File configurationFile) {
        // Only stores the file; the fields keep their old text until refreshProjectConfig is
        // called, and passing null makes Save report that no project is selected.
        this.configurationFile = configurationFile;
    }

    /**
     * Sets fields within form to current values from project configuration file
     */
    public void refreshProjectConfig() {
        // A missing or unreadable file clears all four fields, as in CompilerConfig.
        ProjectConfigurationFileReader fr = new ProjectConfigurationFileReader();
        // The null test comes first so exists is never called on null, and the reader's result is
        // tested last, so a file that exists but fails to read still clears the fields.
        if (configurationFile != null && configurationFile.exists() && fr.ReadConfigurationFile(configurationFile)) {
            jTextField1.setText(fr.getCompiledImplementations());
            jTextField2.setText(fr.getExcludedWords());
            jTextField3.setText(fr.getModificationPolicy());
            jTextField4.setText(fr.getAccessPolicy());
        } else {
            jTextField1.setText("");
            jTextField2.setText("");
            jTextField3.setText("");
            jTextField4.setText("");
        }
    }

    /**
     * Writes the four fields into the configuration file. Returns null, or the reason why nothing
     * was written.
     */
    String saveProjectConfig() {
        // Parallel arrays: names[i] labels fields[i] in the error message, so both must keep the
        // same order as the fields.
        JTextField[] fields = {jTextField1, jTextField2, jTextField3, jTextField4};
        String[] names = {"compiled implementations", "excluded words", "modification policy", "access policy"};
        // Checked before the characters, so without a file no field is inspected and nothing is
        // written.
        if (configurationFile == null) {
            return "No project selected";
        }
        // The first field in order with a bad character decides the message; for example a quote
        // in the third field gives "Path to modification policy definition contains invalid
        // characters" and the fourth field is not checked.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getText().contains("\"") || fields[i].getText().contains("\n")) {
                return "Path to " + names[i] + " definition contains invalid characters";
            }
        }
        // A fresh reader is filled from the four fields only; nothing from the existing file is
        // read first.
        ProjectConfigurationFileReader fr = new ProjectConfigurationFileReader();
        fr.setCompiledImplementations(jTextField1.getText());
        fr.setExcludedWords(jTextField2.getText());
        fr.setModificationPolicy(jTextField3.getText());
        fr.setAccessPolicy(jTextField4.getText());
        fr.WriteConfigurationFile(configurationFile);
        // Null lets the Save handler go on to its information message instead of an error.
        return null;
    }

    /**
     * Creates new form ProjectConfig
     */
    public ProjectConfig() {
        // All components and listeners exist once the constructor returns, but the fields stay
        // empty until a file is set and refreshProjectConfig is called.
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setTitle("Project configuration");

        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jButton1 = new JButton();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jButton2 = new JButton();
        jLabel3 = new JLabel();
        jTextField3 = new JTextField();
        jButton3 = new JButton();
        jLabel4 = new JLabel();
        jTextField4 = new JTextField();
        jButton4 = new JButton();
        jButton5 = new JButton();
        // jButton5 is Save and jButton6 is Cancel; the layout places Cancel to the left of Save.
        jButton6 = new JButton();

        // Label texts follow the same order as the names array in saveProjectConfig.
        jLabel1.setText("Compiled implementations definition");
        jLabel2.setText("Excluded words definition");
        jLabel3.setText("Modification policy definition");
        jLabel4.setText("Access policy definition");

        jButton1.setText("Browse");
        // Each Browse listener passes its own field and dialog title to browse, so a chosen file
        // lands only in that row.
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browse(jTextField1, "Choose compiled implementations definition");
            }
        });

        jButton2.setText("Browse");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browse(jTextField2, "Choose excluded words definition");
            }
        });

        jButton3.setText("Browse");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browse(jTextField3, "Choose modification policy definition");
            }
        });

        jButton4.setText("Browse");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browse(jTextField4, "Choose access policy definition");
            }
        });

        jButton5.setText("Save project configuration");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jButton6.setText("Cancel");
        jButton6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        // Horizontally, each text field starts at 300 pixels and may grow without limit while its
        // Browse button keeps its size at the right; Cancel and Save sit at the trailing edge with
        // a gap of at least 26 between them.
        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel1)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout1.createSequentialGroup()
                                        .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton1))
                                .addComponent(jLabel2)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout1.createSequentialGroup()
                                        .addComponent(jTextField2, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton2))
                                .addComponent(jLabel3)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout1.createSequentialGroup()
                                        .addComponent(jTextField3, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton3))
                                .addComponent(jLabel4)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout1.createSequentialGroup()
                                        .addComponent(jTextField4, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton4))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout1.createSequentialGroup()
                                        .addComponent(jButton6)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 26, Short.MAX_VALUE)
                                        .addComponent(jButton5)))
                        .addContainerGap())
        );
        // Vertically, each label sits above its row, text fields are held at their preferred
        // height, and the gap of 18 before the Save and Cancel row can grow, so extra height goes
        // there.
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton1)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton2)
                                .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton3)
                                .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton4)
                                .addComponent(jTextField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton5)
                                .addComponent(jButton6))
                        .addContainerGap())
        );
        // Sizes the window to the preferred sizes of its components.
        pack();
    }// </editor-fold>

    /**
     * Any reason returned by saveProjectConfig is shown; in both cases the window stays open.
     */
    private void jButton5ActionPerformed(ActionEvent evt) {
        String error = saveProjectConfig();
        if (error != null) {
            JOptionPane.showMessageDialog(null, error);
        } else {
            JOptionPane.showMessageDialog(null, "Changes in project configuration will only take effect when\nthe project is selected again", "", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Cancel reloads the fields from the configuration file before hiding.
     */
    private void jButton6ActionPerformed(ActionEvent evt) {
        // With no file set, or a file that is missing or unreadable, this empties all four fields.
        refreshProjectConfig();
        this.setVisible(false);
    }

    /**
     * The full path is stored, because the project configuration is read with new File(path).
     */
    private void browse(JTextField field, String title) {
        // A new Frame owns each dialog, and setVisible blocks until the user picks a file or
        // cancels.
        FileDialog fd = new FileDialog(new Frame(), title, FileDialog.LOAD);
        fd.setVisible(true);
        // getFile is null when the dialog is cancelled, leaving the field's text unchanged.
        if (fd.getFile() != null) {
            // Directory and file name are joined as the dialog returns them, for example /home/p/
            // and rules.txt give /home/p/rules.txt.
            field.setText(fd.getDirectory() + fd.getFile());
        }
    }
}
