/*
 * Settings window for three compiler options stored in config.ini: the default projects directory,
 * the project configuration file name and the default text editor. refreshCompilerConfig copies
 * the stored values into the three text fields through CompilerConfigurationFileReader. The Browse
 * buttons fill the fields from file or directory choosers, and Save writes all three fields back
 * through the same reader class. The constructor only builds the widgets, so refreshCompilerConfig
 * must be called before the form is shown if the fields are to hold the stored values. Cancel
 * calls it again to throw away unsaved edits.
 */
package sk.torvevel.bkpi.complexGui;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import sk.torvevel.bkpi.configReaders.CompilerConfigurationFileReader;

/**
 * Form to compiler's configuration
 */
public class CompilerConfig extends javax.swing.JFrame {

    /**
     * Buttons 1 to 3 are the Browse buttons for the three rows in order, 4 saves and 5 cancels;
     * labels and text fields are numbered by the same rows.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    /**
     * Default projects directory, as an absolute path when it is picked with Browse.
     */
    private JTextField jTextField1;
    /**
     * Holds only a bare file name, not a path.
     */
    private JTextField jTextField2;
    /**
     * Full path of the text editor program.
     */
    private JTextField jTextField3;

    /**
     * Sets fields within form to current values from compilers configuration file
     */
    public void refreshCompilerConfig() {
        // The path is relative, so config.ini is looked up in the process's working directory.
        if (new File("config.ini").exists()) {
            CompilerConfigurationFileReader fr = new CompilerConfigurationFileReader();
            // Only a true result from ReadConfigurationFile fills the fields from the reader's
            // getters. A false result, like a missing file, empties all three fields, so values
            // from an earlier load never stay on screen.
            if (fr.ReadConfigurationFile(new File("config.ini")) == true) {
                jTextField1.setText(fr.getDefaultBprojectsDirectory());
                jTextField2.setText(fr.getProjectConfigurationFileName());
                jTextField3.setText(fr.getDefaultTextEditor());
            } else {
                jTextField1.setText("");
                jTextField2.setText("");
                jTextField3.setText("");
            }
        } else {
            jTextField1.setText("");
            jTextField2.setText("");
            jTextField3.setText("");
        }
    }

    /**
     * Creates new form CompilerConfig
     */
    public CompilerConfig() {
        // The fields start empty; callers fill them with refreshCompilerConfig.
        initComponents();
    }

    /**
     * Builds the widgets and wires each button to its handler. It lays out the window as rows of a
     * label, then a text field with its Browse button, and ends with Cancel and Save on one row.
     */
    @SuppressWarnings("unchecked")

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        setTitle("Settings");

        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jButton1 = new JButton();
        jLabel2 = new JLabel();
        jButton2 = new JButton();
        jTextField2 = new JTextField();
        jLabel3 = new JLabel();
        jTextField3 = new JTextField();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();

        jLabel1.setText("Default projects directory");

        jButton1.setText("Browse");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel2.setText("Project configuration file name");

        jButton2.setText("Browse");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel3.setText("Default text editor");

        jButton3.setText("Browse");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Save compiler configuration");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("Cancel");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        GroupLayout layout3 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout3);
        // Each text field has a preferred width of 198 and may grow without limit, so widening the
        // window widens the fields while the Browse buttons keep their size at the right. The gap
        // between Cancel and Save is at least 26 and takes up extra width, which pushes Save to
        // the right edge.
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout3.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel1)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout3.createSequentialGroup()
                                        .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton1))
                                .addComponent(jLabel2)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout3.createSequentialGroup()
                                        .addComponent(jTextField2, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton2))
                                .addComponent(jLabel3)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout3.createSequentialGroup()
                                        .addComponent(jTextField3, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton3))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout3.createSequentialGroup()
                                        .addComponent(jButton5)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 26, Short.MAX_VALUE)
                                        .addComponent(jButton4)))
                        .addContainerGap())
        );
        // Each field shares a baseline with its Browse button. The stretchable gap of at least 18
        // before the last row keeps Cancel and Save at the bottom when the window grows taller.
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout3.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton1)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton2)
                                .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton3)
                                .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton4)
                                .addComponent(jButton5))
                        .addContainerGap())
        );
        // pack sizes the frame to the preferred sizes set above.
        pack();
    }// </editor-fold>                        

    /**
     * Fields are checked in order, and only the first one containing a double quote or a line
     * break is reported; in that case nothing is written. For example, a directory entered as
     * C:\my "dir" stops the save with the projects directory message, even if the other fields are
     * also bad.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
        if (jTextField1.getText().contains("\"") || jTextField1.getText().contains("\n")) {
            JOptionPane.showMessageDialog(null, "Path to default projects directory contains invalid characters");
        } else if (jTextField2.getText().contains("\"") || jTextField2.getText().contains("\n")) {
            JOptionPane.showMessageDialog(null, " Project configuration file name contains invalid characters");
        } else if (jTextField3.getText().contains("\"") || jTextField3.getText().contains("\n")) {
            JOptionPane.showMessageDialog(null, " Path to default text editor contains invalid characters");
        } else {
            // A new reader receives the three field values through its setters and writes them to
            // config.ini. The message that follows warns that the running compiler uses the new
            // values only after a restart.
            CompilerConfigurationFileReader fr = new CompilerConfigurationFileReader();
            fr.setDefaultBprojectsDirectory(jTextField1.getText());
            fr.setProjectConfigurationFileName(jTextField2.getText());
            fr.setDefaultTextEditor(jTextField3.getText());
            fr.WriteConfigurationFile(new File("config.ini"));
            JOptionPane.showMessageDialog(null, "Changes in compiler configuration will only take effect after\nrestarting the compiler", "", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Reloading from config.ini before hiding discards edits made since the last save, so
     * reopening the form shows the stored values.
     */
    private void jButton5ActionPerformed(ActionEvent evt) {
        refreshCompilerConfig();
        this.setVisible(false);
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        // A new parentless Frame owns the dialog. setVisible blocks until the user closes it.
        FileDialog fd = new FileDialog(new Frame(), "Choose default text editor", FileDialog.LOAD);
        fd.setVisible(true);
        // getFile is null when the dialog is cancelled, which leaves the field unchanged.
        // Otherwise the chosen directory and file name are joined into one path.
        if (fd.getFile() != null) {
            jTextField3.setText(fd.getDirectory() + fd.getFile());
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        // Only the file name is stored, since it is looked up in each project directory.
        FileDialog fd = new FileDialog(new Frame(), "Choose project configuration file names", FileDialog.LOAD);
        fd.setVisible(true);
        // As with the editor, a cancelled dialog gives null and the field keeps its value.
        if (fd.getFile() != null) {
            jTextField2.setText(fd.getFile());
        }
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // Only directories can be selected, so the stored value names a folder.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showDialog(null, "Choose directory");
        // Any result other than APPROVE_OPTION, such as a cancel or an error, leaves the field
        // untouched.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            jTextField1.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /*
      Create and display the form
     */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Starts the form on its own on the event dispatch thread. The fields stay empty
                // because refreshCompilerConfig is not called here.
                new CompilerConfig().setVisible(true);
            }
        });
    }
}
