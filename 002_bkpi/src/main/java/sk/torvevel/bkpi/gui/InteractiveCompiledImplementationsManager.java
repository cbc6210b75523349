/*
 * Shows and edits a store of machine-to-implementation pairs for two target languages in a Swing
 * window, using one tab per language. The tab labelled Java holds the pairs stored under "Java"
 * and the tab labelled C# holds those stored under "Csharp". The pairs themselves live in a
 * CompiledImplementationManager that is injected through a setter. Every button handler changes
 * that manager through a dialog and then calls refreshTables, which clears both tables and refills
 * them. The manager must therefore be set before any button is used, because each handler calls it
 * without a null check.
 */
package sk.torvevel.bkpi.gui;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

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
 * Window whose real state lives in the injected manager; the two tables are only a view of it and
 * are rebuilt from it after each change made through the buttons.
 */
public class InteractiveCompiledImplementationsManager extends JFrame {

    /**
     * Holds the pairs behind both tabs. It starts null, so setCompiledImplementationsManager must
     * run before refreshTables or any button handler; main does this before the frame is shown.
     */
    private CompiledImplementationManager compiledImplementationsManager = null;

    public void setCompiledImplementationsManager(CompiledImplementationManager compiledImplementationsManager) {
        this.compiledImplementationsManager = compiledImplementationsManager;
    }


    /**
     * Rebuilds both tables from the manager: empties each model, then adds one row per key of the
     * map returned for "Java" (first tab) or "Csharp" (second tab), with the key as machine and
     * the mapped value as implementation. Row order follows the Hashtable's iteration order, not
     * the order in which pairs were inserted.
     */
    public void refreshTables() {
        DefaultTableModel model1 = (DefaultTableModel) jTable1.getModel();
        DefaultTableModel model2 = (DefaultTableModel) jTable2.getModel();
        // Removing index 0 until the model is empty clears it whatever the row count; removing by
        // a rising index would skip rows as the remaining ones shift down.
        while (jTable1.getModel().getRowCount() > 0)
            model1.removeRow(0);
        while (jTable2.getModel().getRowCount() > 0)
            model2.removeRow(0);
        // Language keys sent to the manager are "Java" and "Csharp", matching the strings used by
        // the insert and remove calls below; the tab label "C#" is never sent to the manager.
        final Hashtable javapairs = compiledImplementationsManager.AllMachineImplementationPairs("Java");
        Set<String> machines = javapairs.keySet();
        Iterator iterator = machines.iterator();
        while (iterator.hasNext()) {
            final String machineName = (String) iterator.next();
            // An empty row array adds a row of nulls, and both cells are then filled by column
            // index. The index is found from the header name; with the models built in
            // initComponents, Machine resolves to 0 and Implementation to 1.
            model1.addRow(new Object[]{});
            jTable1.getModel().setValueAt(machineName,
                    jTable1.getModel().getRowCount() - 1,
                    jTable1.getModel().getColumnName(0).equals("Machine") ? 0 : 1);
            jTable1.getModel().setValueAt(javapairs.get(machineName),
                    jTable1.getModel().getRowCount() - 1,
                    jTable1.getModel().getColumnName(0).equals("Implementation") ? 0 : 1);

        }
        // Same fill as above for the second tab, using the "Csharp" map and jTable2.
        final Hashtable cspairs = compiledImplementationsManager.AllMachineImplementationPairs("Csharp");
        machines = cspairs.keySet();
        iterator = machines.iterator();
        while (iterator.hasNext()) {
            final String machineName = (String) iterator.next();
            model2.addRow(new Object[]{});
            jTable2.getModel().setValueAt(machineName,
                    jTable2.getModel().getRowCount() - 1,
                    jTable2.getModel().getColumnName(0).equals("Machine") ? 0 : 1);
            jTable2.getModel().setValueAt(cspairs.get(machineName),
                    jTable2.getModel().getRowCount() - 1,
                    jTable2.getModel().getColumnName(0).equals("Implementation") ? 0 : 1);

        }
    }

    /**
     * Creates new form InteractiveCompiledImplementationsManager
     */
    public InteractiveCompiledImplementationsManager() {
        // Builds the widgets only; no manager exists yet, so the tables stay empty until one is
        // set and an action calls refreshTables.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Creates two tabs, each a scroll pane around a two-column table, and five buttons; the
        // listeners only forward to the private handler methods below.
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

        // Anonymous model subclass: both columns report String, and only the Implementation column
        // is editable. Edited cells change only this model, and the next refreshTables replaces
        // them with the manager's values.
        jTable1.setModel(new DefaultTableModel(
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
                    false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane1.setViewportView(jTable1);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
        );

        // Tab index 0 is Java and index 1 is C#; jButton5ActionPerformed uses these indices to
        // choose the table and the language key.
        jTabbedPane1.addTab("Java", jPanel1);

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
                    false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane2.setViewportView(jTable2);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab("C#", jPanel2);

        jButton1.setText("Save ...");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Load ...");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("IM");

        jButton4.setText("+");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("-");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        // Frame layout puts Save, Load and IM on a top row and the tabbed pane below, with + and -
        // stacked to its right; the tabs and the gap before IM take up any extra width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButton1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButton2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 195, Short.MAX_VALUE)
                                                .addComponent(jButton3))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                )
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButton1)
                                        .addComponent(jButton2)
                                        .addComponent(jButton3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButton4)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButton5))
                                        .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE))
                                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    /**
     * Save handler: asks for a target file and hands it to the manager's WriteMIPairDefinition;
     * the tables are not refreshed because nothing in the manager changes here.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        FileDialog fd = new FileDialog(this, "Save compiled implementations definition", FileDialog.SAVE);
        // FileDialog is modal, so this blocks until the user picks a file or cancels; getFile is
        // null on cancel, and then nothing is written.
        fd.setVisible(true);
        fd.dispose();
        if (fd.getFile() != null) {
            final File file = new File(fd.getDirectory() + fd.getFile());
            compiledImplementationsManager.WriteMIPairDefinition(file);
        }
    }

    /**
     * Remove handler: acts only on the table of the selected tab and removes each selected row's
     * machine from the manager under that tab's language key.
     */
    private void jButton5ActionPerformed(ActionEvent evt) {
        if (jTabbedPane1.getSelectedIndex() == 0) {
            int[] selected = jTable1.getSelectedRows();
            // Selected view indices are used directly as model rows, which matches because no
            // sorter or filter is installed. The model is not changed inside the loop, so indices
            // stay valid: with rows 1 and 3 selected, both machines are removed, then a single
            // refresh redraws the table.
            for (int i : selected) {
                final String machineName = (String) jTable1.getModel().getValueAt(i,
                        jTable1.getModel().getColumnName(0).equals("Machine") ? 0 : 1);
                compiledImplementationsManager.RemoveMachineImplementationPair(machineName,
                        "Java");
            }
            refreshTables();
        }
        // A second if rather than else; only one tab index can match, so at most one branch runs
        // per click.
        if (jTabbedPane1.getSelectedIndex() == 1) {
            int[] selected = jTable2.getSelectedRows();
            for (int i : selected) {
                final String machineName = (String) jTable2.getModel().getValueAt(i,
                        jTable2.getModel().getColumnName(0).equals("Machine") ? 0 : 1);
                compiledImplementationsManager.RemoveMachineImplementationPair(machineName,
                        "Csharp");
            }
            refreshTables();
        }
    }

    /**
     * Load handler: the chosen file is read only if CheckMIPairDuplicationError returns true for
     * it; otherwise an error message is shown. An empty manager reads the file directly, and a
     * non-empty one first asks whether to keep its pairs.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        FileDialog fd = new FileDialog(this, "Load compiled implementations definition", FileDialog.LOAD);
        fd.setVisible(true);
        fd.dispose();
        if (fd.getFile() != null) {
            final File file = new File(fd.getDirectory() + fd.getFile());
            if (compiledImplementationsManager.CheckMIPairDuplicationError(file))
                if (compiledImplementationsManager.MachineImplementationPairsEmpty())
                    compiledImplementationsManager.ReadMIPairDefinition(file);
                else {
                    int options = JOptionPane.showConfirmDialog(null,
                            "Would you like to keep already defined\n" +
                            "machine-implementations pairs", "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so Yes keeps
                    // existing pairs and reads the file on top of them. No resets the manager
                    // first and then reads. Cancel, or closing the dialog, leaves the pairs
                    // unchanged.
                    if (options == JOptionPane.OK_OPTION)
                        compiledImplementationsManager.ReadMIPairDefinition(file);
                    if (options == JOptionPane.NO_OPTION) {
                        compiledImplementationsManager.resetMachineImplementationPairs();
                        compiledImplementationsManager.ReadMIPairDefinition(file);
                    }
                }
            else JOptionPane.showMessageDialog(null, "Wrong machine-implementation pairs definition file");
        }
        // Runs even when the file dialog was cancelled or the file was rejected, so the tables are
        // redrawn in every case.
        refreshTables();
    }

    /**
     * Add handler: chains three dialogs for machine name, implementation name and language; each
     * step runs only if the previous value passed.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
        // With no selection values, showInputDialog shows a text field and returns the typed
        // String, or null on cancel.
        final String machineName = (String) JOptionPane.showInputDialog(null,
                "Input machine name for which you want\n" +
                "to define compiled implementation",
                "Machine name",
                JOptionPane.PLAIN_MESSAGE,
                null, null, "");
        // When the check fails, the error message is shown only for a non-null name, so cancelling
        // the dialog gives no message.
        if (compiledImplementationsManager.CanBeIdentifier(machineName)) {
            final String implementationName = (String) JOptionPane.showInputDialog(null,
                    "Input implementation name which should be compiled\n" +
                    "as representation of machine " + machineName,
                    "Implementation name",
                    JOptionPane.PLAIN_MESSAGE,
                    null, null, "");
            if (compiledImplementationsManager.CanBeIdentifier(implementationName)) {
                // With a selection array, the dialog shows a choice list that defaults to Java and
                // returns the picked Object, or null on cancel.
                final String selectedLanguage = (String) JOptionPane.showInputDialog(null,
                        "Choose language for which you want to\n" +
                        "add compiled implementation for machine",
                        "Choose language",
                        JOptionPane.PLAIN_MESSAGE,
                        null, new Object[]{"ALL", "Java", "C#"}, "Java");
                if (selectedLanguage != null) {
                    if (selectedLanguage.equals("Java"))
                        compiledImplementationsManager.InsertMachineImplementationPair("Java", machineName, implementationName);
                    if (selectedLanguage.equals("C#"))
                        compiledImplementationsManager.InsertMachineImplementationPair("Csharp", machineName, implementationName);
                    if (selectedLanguage.equals("ALL")) {
                        compiledImplementationsManager.InsertMachineImplementationPair("Java", machineName, implementationName);
                        compiledImplementationsManager.InsertMachineImplementationPair("Csharp", machineName, implementationName);
                    }
                    // The tables refresh only after an insert; a cancelled language choice leaves
                    // them as they were.
                    refreshTables();
                }
            } else if (implementationName != null)
                JOptionPane.showMessageDialog(null, "Inputed implementation name is not proper B identifier");
        } else if (machineName != null)
            JOptionPane.showMessageDialog(null, "Inputed machine name is not proper B identifier");
    }

    // Variables declaration
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Its selected index decides which table and which language key the - button acts on.
     */
    private JTabbedPane jTabbedPane1;
    /**
     * Table on tab 0, filled from the "Java" pairs.
     */
    private JTable jTable1;
    /**
     * Table on tab 1, filled from the "Csharp" pairs.
     */
    private JTable jTable2;
    // End of variables declaration

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
		/* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // Runs on the Swing event thread and pairs the frame with a new, empty manager before
            // it becomes visible, which meets the non-null requirement on
            // compiledImplementationsManager. The tables stay empty until the first button action
            // refreshes them.
            public void run() {
                InteractiveCompiledImplementationsManager form = new InteractiveCompiledImplementationsManager();
                form.setCompiledImplementationsManager(new CompiledImplementationManager());
                form.setVisible(true);
            }
        });
    }
}
