/*
 * Window for editing the machine-to-implementation pairs held by a CompiledImplementationManager,
 * with one read-only table per target language on two tabs, Java and C#. Every change goes to the
 * manager first. refreshTables then empties both tables and rebuilds them from the manager's
 * per-language Hashtables, so the tables are only a view and are never edited directly. The
 * manager must be supplied through setCompiledImplementationsManager before refreshTables or any
 * button except Definition interface runs, because they all call it. The form also owns a hidden
 * InterfaceCompiledImplementationsManager window, which it shows on demand and which is given a
 * reference back to this form. The C# tab corresponds to the manager's language key "Csharp".
 */
package sk.torvevel.bkpi.complexGui;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import sk.torvevel.bkpi.extensions.CompiledImplementationManager;

/**
 * Form to managing of compiled implementations
 */
public class InteractiveCompiledImplementationsManager extends javax.swing.JFrame {

    /**
     * Null until setCompiledImplementationsManager is called; refreshTables and every button
     * handler except Definition interface dereference it.
     */
    private CompiledImplementationManager compiledImplementationsManager = null;
    /**
     * Created once in the constructor and reused, so hiding and showing it keeps its state between
     * openings.
     */
    private InterfaceCompiledImplementationsManager interfaceManager;
    /**
     * Button 1 saves, 2 loads, 3 opens Definition interface, 4 adds a pair and 5 removes the
     * selected pairs. Table 1 and panel 1 form the Java tab; table 2 and panel 2 form the C# tab.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private JTable jTable1;
    private JTable jTable2;

    /**
     * Sets current compiled implementations manager and refreshes tables
     */
    public void setCompiledImplementationsManager(CompiledImplementationManager compiledImplementationsManager) {
        // Refreshing at once makes the tables show the new manager's pairs; passing null would
        // make that refresh fail.
        this.compiledImplementationsManager = compiledImplementationsManager;
        refreshTables();
    }

    /**
     * @return current compiled implementations manager
     */
    public CompiledImplementationManager getCompiledImplementationsManager() {
        return compiledImplementationsManager;
    }

    /**
     * Sets values inside jTable1 (for Java implementations) and for jTable2 (for C# implementations)
     * to agree with current manager
     */
    public void refreshTables() {
        // Both tables are rebuilt completely on each call rather than updated row by row, so any
        // row selection is lost.
        DefaultTableModel dtm1 = (DefaultTableModel) jTable1.getModel();
        DefaultTableModel dtm2 = (DefaultTableModel) jTable2.getModel();
        // Rows are removed from index 0 until none remain, which leaves the column headers in
        // place.
        while (jTable1.getModel().getRowCount() > 0) {
            dtm1.removeRow(0);
        }
        while (jTable2.getModel().getRowCount() > 0) {
            dtm2.removeRow(0);
        }
        // The Hashtable maps each machine name to its implementation name for the given language
        // key. Rows appear in the Hashtable's iteration order, not sorted.
        Hashtable h = compiledImplementationsManager.AllMachineImplementationPairs("Java");
        Iterator it = h.keySet().iterator();
        while (it.hasNext()) {
            String machineName = (String) it.next();
            ((DefaultTableModel) jTable1.getModel()).addRow(new Object[]{});
            // Each pair adds an empty row and then fills that last row. The column for each value
            // is found by checking whether column 0 is named "Machine" or "Implementation", so
            // both values land in the right column whichever order the two headers are in. With
            // the headers built here, the machine name goes to column 0 and the implementation to
            // column 1.
            jTable1.getModel().setValueAt(machineName, jTable1.getModel().getRowCount() - 1, (jTable1.getModel().getColumnName(0).equals("Machine") ? 0 : 1));
            jTable1.getModel().setValueAt(h.get(machineName), jTable1.getModel().getRowCount() - 1, (jTable1.getModel().getColumnName(0).equals("Implementation") ? 0 : 1));
        }
        // The C# tab is filled from the manager's "Csharp" key.
        h = compiledImplementationsManager.AllMachineImplementationPairs("Csharp");
        it = h.keySet().iterator();
        while (it.hasNext()) {
            String machineName = (String) it.next();
            ((DefaultTableModel) jTable2.getModel()).addRow(new Object[]{});
            jTable2.getModel().setValueAt(machineName, jTable2.getModel().getRowCount() - 1, (jTable2.getModel().getColumnName(0).equals("Machine") ? 0 : 1));
            jTable2.getModel().setValueAt(h.get(machineName), jTable2.getModel().getRowCount() - 1, (jTable2.getModel().getColumnName(0).equals("Implementation") ? 0 : 1));
        }
    }

    /**
     * Creates new form InteractiveCompiledImplementationsManager
     */
    public InteractiveCompiledImplementationsManager() {
        initComponents();
        // The interface window starts hidden and receives this form through setICIM, which links
        // the two windows for their lifetime.
        interfaceManager = new InterfaceCompiledImplementationsManager();
        interfaceManager.setVisible(false);
        interfaceManager.setICIM(this);
    }

    /**
     * Builds the two tabs with their tables, the five buttons and the window layout.
     */
    @SuppressWarnings("unchecked")

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTable2 = new JTable();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();

        setTitle("Interactive compiled implementations manager");

        jTable1.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                        "Machine", "Implementation"
                }
        ) {
            // Both columns hold strings and no cell is editable, so pairs change only through the
            // + and - buttons or by loading a file.
            Class[] types = new Class[]{
                    String.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                    false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane1.setViewportView(jTable1);

        GroupLayout layout4 = new GroupLayout(jPanel1);
        jPanel1.setLayout(layout4);
        layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
        );
        layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
        );

        // Tab index 0 is Java and index 1 is C#; the add and remove handlers depend on this order.
        jTabbedPane1.addTab("Java", jPanel1);

        // Uses the same read-only two-column model as the Java table.
        jTable2.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                        "Machine", "Implementation"
                }
        ) {
            Class[] types = new Class[]{
                    String.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                    false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane2.setViewportView(jTable2);

        GroupLayout layout1 = new GroupLayout(jPanel2);
        jPanel2.setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab("C#", jPanel2);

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

        jButton3.setText("Definition interface");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("+");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("-");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        GroupLayout layout2 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout2);
        // Save and Load sit at the top left and Definition interface at the right, with an
        // expanding gap of at least 109 between them. The tab pane grows with the window. The +
        // and - buttons share one column to its right, and both stretch to the width of the wider
        // one.
        layout2.setHorizontalGroup(
              layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(layout2.createSequentialGroup()
                              .addContainerGap()
                              .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addGroup(layout2.createSequentialGroup()
                                              .addComponent(jButton1)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jButton2)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 109, Short.MAX_VALUE)
                                              .addComponent(jButton3))
                                      .addGroup(GroupLayout.Alignment.TRAILING, layout2.createSequentialGroup()
                                              .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                      .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                      .addComponent(jButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                              .addContainerGap())
        );
        // The + and - buttons stack beside the top of the tab pane, which takes the remaining
        // height.
        layout2.setVerticalGroup(
              layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(layout2.createSequentialGroup()
                              .addContainerGap()
                              .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                      .addComponent(jButton1)
                                      .addComponent(jButton2)
                                      .addComponent(jButton3))
                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                              .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addGroup(layout2.createSequentialGroup()
                                              .addComponent(jButton4)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jButton5))
                                      .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE))
                              .addContainerGap())
        );
        pack();
    }// </editor-fold>                        

    private void jButton3ActionPerformed(ActionEvent evt) {
        // Only shows the window created in the constructor; its contents are kept between
        // openings.
        interfaceManager.setVisible(true);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // The dialog is modal, so setVisible returns only when the user closes it. It is disposed
        // right away, and the chosen directory and file are read from it afterwards.
        FileDialog fd = new FileDialog(this, "Save compiled implementations definition", FileDialog.SAVE);
        fd.setVisible(true);
        fd.dispose();
        // A null file name means the dialog was cancelled, and nothing is written.
        if (fd.getFile() != null) {
            File file = new File(fd.getDirectory() + fd.getFile());
            compiledImplementationsManager.WriteMIPairDefinition(file);
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        FileDialog fd = new FileDialog(this, "Load compiled implementations definition", FileDialog.LOAD);
        fd.setVisible(true);
        fd.dispose();
        if (fd.getFile() != null) {
            File file = new File(fd.getDirectory() + fd.getFile());
            // The file is used only when CheckMIPairDuplicationError returns true. Otherwise an
            // error is shown and the existing pairs stay as they were.
            if (compiledImplementationsManager.CheckMIPairDuplicationError(file)) {
                // With no existing pairs there is nothing to keep, so the file is read without
                // asking.
                if (compiledImplementationsManager.MachineImplementationPairsEmpty()) {
                    compiledImplementationsManager.ReadMIPairDefinition(file);
                } else {
                    int answer = JOptionPane.showConfirmDialog(null, "Would you like to keep already defined\nmachine-implementations pairs", "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Answer 0 is Yes: the current pairs are kept and the pairs from the file are
                    // added to them.
                    if (answer == 0) {
                        compiledImplementationsManager.ReadMIPairDefinition(file);
                    }
                    // Answer 1 is No: all current pairs are discarded, then the file is read.
                    // Cancel (2) or closing the dialog (-1) changes nothing.
                    if (answer == 1) {
                        compiledImplementationsManager.resetMachineImplementationPairs();
                        compiledImplementationsManager.ReadMIPairDefinition(file);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(null, "Wrong machine-implementation pairs definition file");
            }
        }
        // Runs on every path, including a cancelled dialog, so the tables always match the manager
        // afterwards.
        refreshTables();
    }

    private void jButton5ActionPerformed(ActionEvent evt) {
        // Only the table on the visible tab is used; rows selected on the other tab are ignored.
        if (jTabbedPane1.getSelectedIndex() == 0) {
            // The selected row indices are taken once, and the table is not rebuilt until all
            // removals finish, so each index still points to the row the user picked. Removal is
            // by machine name for this tab's language only, so the same machine's pair in the
            // other language stays.
            for (int row : jTable1.getSelectedRows()) {
                String machineName = (String) jTable1.getModel().getValueAt(row, (jTable1.getModel().getColumnName(0).equals("Machine") ? 0 : 1));
                compiledImplementationsManager.RemoveMachineImplementationPair(machineName, "Java");
            }
            refreshTables();
        }
        if (jTabbedPane1.getSelectedIndex() == 1) {
            for (int row : jTable2.getSelectedRows()) {
                String machineName = (String) jTable2.getModel().getValueAt(row, (jTable2.getModel().getColumnName(0).equals("Machine") ? 0 : 1));
                compiledImplementationsManager.RemoveMachineImplementationPair(machineName, "Csharp");
            }
            refreshTables();
        }
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        // Three prompts run in sequence: machine name, then implementation name, then language. A
        // cancel at any step returns null and ends the action.
        String machineName = (String) JOptionPane.showInputDialog(null, "Input machine name for which you want\nto define compiled implementation", "Machine name", JOptionPane.PLAIN_MESSAGE, null, null, "");
        // A name that fails CanBeIdentifier stops the action. The error message appears only when
        // the prompt was not cancelled, so a cancel stays silent.
        if (compiledImplementationsManager.CanBeIdentifier(machineName)) {
            String implName = (String) JOptionPane.showInputDialog(null, "Input implementation name which should be compiled\nas representation of machine " + machineName, "Implementation name", JOptionPane.PLAIN_MESSAGE, null, null, "");
            if (compiledImplementationsManager.CanBeIdentifier(implName)) {
                // Offers ALL, Java and C#, with Java preselected, and returns the chosen option
                // string.
                String language = (String) JOptionPane.showInputDialog(null, "Choose language for which you want to\nadd compiled implementation for machine", "Choose language", JOptionPane.PLAIN_MESSAGE, null, new Object[]{"ALL", "Java", "C#"}, "Java");
                if (language != null) {
                    if (language.equals("Java")) {
                        compiledImplementationsManager.InsertMachineImplementationPair("Java", machineName, implName);
                    }
                    // The displayed "C#" is stored under the manager key "Csharp".
                    if (language.equals("C#")) {
                        compiledImplementationsManager.InsertMachineImplementationPair("Csharp", machineName, implName);
                    }
                    // ALL inserts the same pair for both languages.
                    if (language.equals("ALL")) {
                        compiledImplementationsManager.InsertMachineImplementationPair("Java", machineName, implName);
                        compiledImplementationsManager.InsertMachineImplementationPair("Csharp", machineName, implName);
                    }
                    refreshTables();
                    if (language != null) {
                        // After an insert for a single language, the tab switches to that
                        // language's table so the new row is visible. ALL leaves the current tab
                        // as it is.
                        if (jTabbedPane1.getSelectedIndex() == 0 && language == "C#") {
                            jTabbedPane1.setSelectedIndex(1);
                        }
                        if (jTabbedPane1.getSelectedIndex() == 1 && language == "Java") {
                            jTabbedPane1.setSelectedIndex(0);
                        }
                    }
                }
            } else {
                if (implName != null) {
                    JOptionPane.showMessageDialog(null, "Inputed implementation name is not proper B identifier");
                }
            }
        } else {
            if (machineName != null) {
                JOptionPane.showMessageDialog(null, "Inputed machine name is not proper B identifier");
            }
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
                // When started on its own, the form gets a fresh, empty manager, because
                // refreshTables needs one set before anything else runs.
                InteractiveCompiledImplementationsManager form = new InteractiveCompiledImplementationsManager();
                form.setCompiledImplementationsManager(new CompiledImplementationManager());
                form.setVisible(true);
            }
        });
    }
}
