package sk.torvevel.bkpi.complexGui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import sk.torvevel.bkpi.extensions.CompiledImplementationManager;

/**
 * Form to editing of compiled implementations definition as text
 */
public class InterfaceCompiledImplementationsManager extends javax.swing.JFrame {

    /**
     * The manager is taken from this form each time, because it is set there only after this
     * window has been created.
     */
    private InteractiveCompiledImplementationsManager icim;
    private JButton jButton1;
    private JButton jButton2;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    /**
     * Sets interactive manager whose compiled implementations manager is edited
     */
    public void setICIM(InteractiveCompiledImplementationsManager icim) {
        this.icim = icim;
    }

    public void setVisible(boolean b) {
        if (b && !isVisible()) {
            refreshDefinition();
        }
        super.setVisible(b);
    }

    void refreshDefinition() {
        CompiledImplementationManager manager = icim.getCompiledImplementationsManager();
        jTextArea1.setText(manager == null ? "" : manager.WriteMIPairDefinition());
    }

    /**
     * Replaces all machine-implementation pairs by the given definition, in place, and refreshes
     * the tables. Returns null, or the reason why nothing was changed.
     */
    String applyDefinition(String definition) {
        CompiledImplementationManager manager = icim.getCompiledImplementationsManager();
        if (manager == null) {
            return "No project selected";
        }
        if (!manager.CheckMIDefinitionSyntax(definition)) {
            return "Wrong machine-implementation pairs definition syntax";
        }
        if (!manager.CheckMIPairDuplicationError(definition)) {
            return "A machine is defined more than once for one language";
        }
        manager.resetMachineImplementationPairs();
        manager.ReadMIPairDefinition(definition);
        icim.refreshTables();
        refreshDefinition();
        return null;
    }

    /**
     * Creates new form InterfaceCompiledImplementationsManager
     */
    public InterfaceCompiledImplementationsManager() {
        initComponents();
    }

    private void initComponents() {

        setTitle("Compiled implementations definition");

        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jButton1 = new JButton();
        jButton2 = new JButton();

        jTextArea1.setColumns(50);
        jTextArea1.setRows(18);
        jScrollPane1.setViewportView(jTextArea1);

        jButton1.setText("Cancel");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Apply");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout1.createSequentialGroup()
                                        .addComponent(jButton1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton2)))
                        .addContainerGap())
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButton1)
                                .addComponent(jButton2))
                        .addContainerGap())
        );
        pack();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        String error = applyDefinition(jTextArea1.getText());
        if (error != null) {
            JOptionPane.showMessageDialog(null, error);
        }
    }

    /**
     * Cancel drops the unapplied edits before hiding.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        refreshDefinition();
        this.setVisible(false);
    }
}
