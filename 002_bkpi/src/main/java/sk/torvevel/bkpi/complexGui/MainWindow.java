/*
 * Browses a directory of B projects and turns the selected project's machines, refinements and
 * implementations into Java, C#, JavaScript or TypeScript code, or into a dependency graph.
 * RefreshProjectBrowser scans projectsDirectory into a JTree, and the tree's mouse listener opens
 * files on a double click and builds popup menus for project nodes. Selecting a project, from that
 * popup or from the recent-projects combo box, sets projectDirectory, enables the project controls
 * and reloads four definition files into the shared managers and their windows. Generation and
 * graph drawing run on plain worker threads and pass through the synchronized generateCode and
 * parseProject.
 */
package sk.torvevel.bkpi.complexGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

import sk.torvevel.bkpi.configReaders.CompilerConfigurationFileReader;
import sk.torvevel.bkpi.configReaders.ProjectConfigurationFileReader;
import sk.torvevel.bkpi.extensions.AccessPolicyManager;
import sk.torvevel.bkpi.extensions.ClassAccessPolicy;
import sk.torvevel.bkpi.extensions.ClassModificationPolicy;
import sk.torvevel.bkpi.extensions.CompiledImplementationManager;
import sk.torvevel.bkpi.extensions.ExcludedWordsManager;
import sk.torvevel.bkpi.extensions.ModificationPolicyManager;
import sk.torvevel.bkpi.generator.CodeGenerationException;
import sk.torvevel.bkpi.generator.CsCodeGenerationException;
import sk.torvevel.bkpi.generator.CsGenerator;
import sk.torvevel.bkpi.generator.JavaCodeGenerationException;
import sk.torvevel.bkpi.generator.JavaGenerator;
import sk.torvevel.bkpi.generator.JavaScriptGenerator;
import sk.torvevel.bkpi.generator.TypeScriptGenerator;
import sk.torvevel.bkpi.gui.GraphvizVisualization;
import sk.torvevel.bkpi.gui.HtmlConsole;
import sk.torvevel.bkpi.gui.HtmlConsoleAppender;
import sk.torvevel.bkpi.gui.ImagePanel;
import sk.torvevel.bkpi.logging.Logger;
import sk.torvevel.bkpi.model.Module;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.parser.ProjectParseException;
import sk.torvevel.bkpi.parser.ProjectParser;

/**
 * @startuml
 * JFrame <|-- MainWindow
 * @enduml
 */
public class MainWindow extends javax.swing.JFrame {

    /**
     * Leaf path from the previous left press. The next press is compared with it to detect a
     * double click; null means there is no pending first press.
     */
    private TreePath doubleClickedPath;
    /**
     * Longest gap, in milliseconds, between two presses on the same leaf that still counts as a
     * double click. It is compared against differences of MouseEvent.getWhen values, which are
     * also in milliseconds.
     */
    private int doubleClickClock = 500;
    /**
     * Event time of the previous left press on a leaf. 0 means there was no earlier press, and the
     * double-click test rejects that case through its recentClick > 0 check.
     */
    private long recentClick = 0;
    /**
     * Executable that openFile launches. It stays null until it is set from the compiler
     * configuration in the constructor or picked from the operating system name on the first open.
     */
    private String defaultTextEditor = null;
    /**
     * Shown by jMenuItem2. Each project selection hands it the new excludedWordsManager together
     * with the excluded words file, or with null when none was loaded.
     */
    InterfaceManagerGui IEWM = new InterfaceManagerGui();
    /**
     * Shown by jMenuItem1. Each project selection hands it the new compiledImplementationManager.
     */
    InteractiveCompiledImplementationsManager ICIM = new InteractiveCompiledImplementationsManager();
    /**
     * Shown by jMenuItem7. The Generate buttons read the modification policy through
     * IMPM.getModificationPolicyManager rather than through the modificationPolicyManager field,
     * so the two must be kept in step whenever the field is replaced.
     */
    InterfaceModificationPolicyManager IMPM = new InterfaceModificationPolicyManager();
    /**
     * Shown by jMenuItem8. The Generate buttons read the access policy through
     * IAPM.getAccessPolicyManager, so the selection code passes every new access policy manager to
     * it.
     */
    InterfaceAccessPolicyManager IAPM = new InterfaceAccessPolicyManager();
    /**
     * Settings window for the selected project. Selection points it at the project's configuration
     * file, even when that file does not exist, and jMenuItem4 shows it.
     */
    ProjectConfig projectconf = new ProjectConfig();
    /**
     * Compiler settings window. It is refreshed after config.ini is read at startup or rewritten
     * by the projects-directory chooser, and shown by jMenuItem6.
     */
    CompilerConfig compilerConfig = new CompilerConfig();
    /**
     * The four managers from here hold the definitions of the selected project. Selection replaces
     * each one with a new instance instead of reusing it, so any holder of the old reference must
     * be updated through the setters on IEWM, ICIM, IMPM and IAPM, as every selection branch does.
     * Generation from the tree popup never touches these fields; it builds temporary managers.
     */
    ExcludedWordsManager excludedWordsManager = new ExcludedWordsManager();
    /**
     * Besides feeding the Generate buttons, this manager supplies the Java machine/implementation
     * pairs that parseProject uses when the graph is drawn.
     */
    CompiledImplementationManager compiledImplementationManager = new CompiledImplementationManager();
    ModificationPolicyManager modificationPolicyManager = new ModificationPolicyManager();
    AccessPolicyManager accessPolicyManager = new AccessPolicyManager();
    /**
     * Root that RefreshProjectBrowser scans. Every project path is built as this directory plus
     * the project's node label, so it must be non-null before a refresh, a selection or a popup
     * action runs.
     */
    private File projectsDirectory = null;
    /**
     * Directory of the selected project, or null when none is selected. The Generate buttons and
     * the graph view read it.
     */
    private File projectDirectory = null;
    /**
     * Assigned once in the static initializer, which runs before any instance or main uses it.
     */
    private static org.apache.log4j.Logger logger;
    /**
     * Names of selected projects, most recent first and without duplicates.
     * RefreshRecentProjectsComboBox copies it into the combo box, and choosing a new projects
     * directory replaces it with an empty list, because the names are resolved against that
     * directory.
     */
    LinkedList<String> recentProjectsList = new LinkedList<String>();
    /**
     * Reader for the config.ini in the working directory. Only the constructor uses this instance;
     * the projects-directory chooser makes its own.
     */
    private CompilerConfigurationFileReader compilerConfigurationFileReader = new CompilerConfigurationFileReader();
    /**
     * Childless root shown whenever there is no usable projects directory. A successful scan
     * builds its own root with the same label instead of filling this one.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("B projects");
    /**
     * Name of the selected project. The right-click handler compares it with the clicked node's
     * label to decide which popup menu to build.
     */
    private String selectedProject = null;
    /**
     * Names of the subfolders scanned for generated code. generateCode writes Java and C# output
     * into folders with these same names, and the double-click handler spells them out again as
     * "java" and "c#".
     */
    private String javaCodeDirectory = "java";
    private String csharpCodeDirectory = "c#";
    /**
     * The per-project configuration file name. It can be overridden from the compiler config at
     * startup.
     */
    private String configFileName = "config.ini";
    /**
     * Tree mouse listener currently installed. It is kept so the next RefreshProjectBrowser can
     * remove it before adding a new one.
     */
    MouseAdapter InternalML = null;
    /**
     * Path of the node last right-clicked. The popup items read it when they are pressed, not when
     * they are built, so they act on the project whose node opened the menu.
     */
    private TreePath popupMenuForNode;
    /**
     * Shown by showGraph when "dot -V" cannot be started or exits with a non-zero status.
     */
    public static final String NO_GRAPHVIZ_ERROR_MESSAGE = "Graphviz library not installed!";
    /**
     * Template handed to GraphvizVisualization. The path is relative, so it is resolved against
     * the working directory of the process.
     */
    public static final File GRAPH_TEMPLATE = new File("freemarker.template");

    static {
        // Logging is configured before the static logger is fetched, so the logger exists by the
        // time main or the constructor first writes to it.
        Logger.configure("log4j.properties");
        logger = Logger.getLogger(MainWindow.class);
    }

    /**
     * Rebuilds the combo box model from recentProjectsList in list order, so the most recent
     * project is the first entry. A DefaultComboBoxModel selects the first element added to it
     * when it has no selection, so after a refresh the box shows that project; an empty list
     * leaves no selection.
     */
    public void RefreshRecentProjectsComboBox() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (String tempString : recentProjectsList) {
            String tempStringPom = new String(tempString);
            model.addElement(tempStringPom);
        }
        recentProjectsComboBox.setModel(model);
    }

    /**
     * Rescans projectsDirectory and replaces the tree model. The first pass collects one
     * bProjectSignature per subdirectory; the second turns every signature that has a recognised
     * entry into a project node. projectsDirectory must be non-null, since its exists() call is
     * the first step.
     */
    public void RefreshProjectBrowser() {
        ArrayList<bProjectSignature> bProjectsList = new ArrayList<bProjectSignature>();
        // A missing projects directory shows the empty placeholder root and an error dialog
        // instead of scanning anything.
        if (!projectsDirectory.exists()) {
            DefaultTreeModel model = new DefaultTreeModel(this.rootNode);
            projectDirectoryTree.setModel(model);
            JOptionPane.showMessageDialog(null, "Projects directory does not exist", "Projects directory error", JOptionPane.ERROR_MESSAGE);
        } else {
            DefaultMutableTreeNode projectsNode = new DefaultMutableTreeNode("B projects");
            // The placeholder root is shown while scanning, so if the scan throws, the tree is
            // left empty rather than still listing the previous projects.
            DefaultTreeModel emptyModel = new DefaultTreeModel(this.rootNode);
            projectDirectoryTree.setModel(emptyModel);
            try {
                // Only direct subdirectories count as projects, and only their direct children are
                // examined; deeper folders are ignored except the two generated-code folders
                // handled below.
                for (File dirProject : projectsDirectory.listFiles()) {
                    if (dirProject.isDirectory()) {
                        bProjectSignature tempb = new bProjectSignature();
                        tempb.projectName = dirProject.getName();
                        for (File files : dirProject.listFiles()) {
                            if (files.isFile()) {
                                // Files are sorted by extension, and the stored name is the whole
                                // file name. For example "Pump.mch" is stored in machines as
                                // "Pump.mch", so the tree shows names with their extension and the
                                // double-click handler can rebuild the file path from the label
                                // alone.
                                if ((files.getName().endsWith(".mch")) && (files.getName().substring(0, files.getName().length()).length() > 0)) {
                                    tempb.machines.add(files.getName().substring(0, files.getName().length()));
                                }
                                if ((files.getName().endsWith(".ref")) && (files.getName().substring(0, files.getName().length()).length() > 0)) {
                                    tempb.refinements.add(files.getName().substring(0, files.getName().length()));
                                }
                                if ((files.getName().endsWith(".imp")) && (files.getName().substring(0, files.getName().length()).length() > 0)) {
                                    tempb.implementations.add(files.getName().substring(0, files.getName().length()));
                                }
                                // The project's configuration file is matched by exact name
                                // against configFileName, "config.ini" unless the compiler
                                // configuration names another.
                                if ((files.getName().equals(configFileName)) && (files.getName().substring(0, files.getName().length()).length() > 0)) {
                                    tempb.configFile = files.getName().substring(0, files.getName().length());
                                }
                            } else {
                                // Only a subdirectory named exactly like javaCodeDirectory is
                                // scanned for Java files; the length test requires more than the
                                // five characters of ".java", so a file named just ".java" is
                                // skipped.
                                if (files.getName().equals(javaCodeDirectory)) {
                                    for (File generatedJavaClass : files.listFiles()) {
                                        if ((generatedJavaClass.isFile()) && (generatedJavaClass.getName().endsWith(".java")) && (generatedJavaClass.getName().length() > 5)) {
                                            tempb.generatedJavaClasses.add(generatedJavaClass.getName().substring(0, generatedJavaClass.getName().length()));
                                        }
                                    }
                                }
                                if (files.getName().equals(csharpCodeDirectory)) {
                                    for (File generatedCsharpClass : files.listFiles()) {
                                        // Same scan for the C# folder; names must be longer than
                                        // the three characters of ".cs".
                                        if ((generatedCsharpClass.isFile()) && (generatedCsharpClass.getName().endsWith(".cs")) && (generatedCsharpClass.getName().length() > 3)) {
                                            tempb.generatedCsharpClasses.add(generatedCsharpClass.getName().substring(0, generatedCsharpClass.getName().length()));
                                        }
                                    }
                                }
                            }
                        }
                        // Every subdirectory gets a signature here, even one with no recognised
                        // files; the next loop decides what is shown.
                        bProjectsList.add(tempb);
                    }
                }
                for (bProjectSignature bProject : bProjectsList) {
                    // A project is shown only if it has at least one recognised entry. configFile
                    // starts as an empty string, so a directory holding only other files is left
                    // out of the tree.
                    if ((bProject.machines.size() > 0) || (bProject.refinements.size() > 0) || (bProject.implementations.size() > 0) || (bProject.generatedJavaClasses.size() > 0) || (bProject.generatedCsharpClasses.size() > 0) || (bProject.configFile.length() > 0)) {
                        // The node's user object is the signature itself, whose toString returns
                        // the project name. That label is what the popup handlers use to rebuild
                        // the project's directory path.
                        DefaultMutableTreeNode tempb = new DefaultMutableTreeNode(bProject);
                        // Children are added in this order: the Java code folder node, the C# code
                        // folder node, then machines, refinements, implementations and the config
                        // file. The handlers rely on this shape: root, project and file make a
                        // path of 3 elements, and root, project, code folder and class file make
                        // 4.
                        if (bProject.generatedJavaClasses.size() > 0) {
                            DefaultMutableTreeNode tempJavaNode = new DefaultMutableTreeNode("Java code");
                            for (String tempClassName : bProject.generatedJavaClasses) {
                                tempJavaNode.add(new DefaultMutableTreeNode(tempClassName));
                            }
                            tempb.add(tempJavaNode);
                        }
                        if (bProject.generatedCsharpClasses.size() > 0) {
                            DefaultMutableTreeNode tempCsharpNode = new DefaultMutableTreeNode("C# code");
                            for (String tempClassName : bProject.generatedCsharpClasses) {
                                tempCsharpNode.add(new DefaultMutableTreeNode(tempClassName));
                            }
                            tempb.add(tempCsharpNode);
                        }
                        for (String tempClassName : bProject.machines) {
                            DefaultMutableTreeNode temp = new DefaultMutableTreeNode(tempClassName);
                            tempb.add(temp);
                        }
                        for (String tempClassName : bProject.refinements) {
                            DefaultMutableTreeNode temp = new DefaultMutableTreeNode(tempClassName);
                            tempb.add(temp);
                        }
                        for (String tempClassName : bProject.implementations) {
                            DefaultMutableTreeNode temp = new DefaultMutableTreeNode(tempClassName);
                            tempb.add(temp);
                        }
                        if (bProject.configFile.length() > 0) {
                            DefaultMutableTreeNode temp = new DefaultMutableTreeNode(bProject.configFile);
                            tempb.add(temp);
                        }
                        projectsNode.add(tempb);
                    }
                }
                // The new model replaces every old node, so paths stored from before the refresh
                // no longer match nodes in the tree.
                DefaultTreeModel model = new DefaultTreeModel(projectsNode);
                projectDirectoryTree.setModel(model);
                // The previous listener is removed first; without this each refresh would add one
                // more listener, and a single press would run the handler once per refresh.
                if (this.InternalML != null) {
                    this.projectDirectoryTree.removeMouseListener(this.InternalML);
                }
                // One listener handles both buttons: left presses detect double clicks on files,
                // right presses open the project popup menu.
                this.projectDirectoryTree.addMouseListener(this.InternalML = new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        // Double-click detection, traced. A first press on Pump.mch at time 10000
                        // stores the path and the time. A second press on the same node at 10300
                        // gives 300 < 500 and opens the file. A second press at 10600 gives 600
                        // instead and only starts a new pair.
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            TreePath tempPath = projectDirectoryTree.getPathForLocation(e.getX(), e.getY());
                            if (tempPath != null) {
                                // Every project node and code-folder node has at least one child,
                                // so a leaf is a file entry. A press on any other node, or on
                                // empty space, clears the pending press.
                                if (((DefaultMutableTreeNode) tempPath.getLastPathComponent()).isLeaf()) {
                                    if (doubleClickedPath != null) {
                                        // Nodes are compared with DefaultMutableTreeNode's equals,
                                        // which is object identity, so a press made before a tree
                                        // refresh never pairs with one made after it, because the
                                        // refresh builds new nodes.
                                        if ((recentClick > 0) && (e.getWhen() - recentClick < doubleClickClock) && (doubleClickedPath.getLastPathComponent().equals(tempPath.getLastPathComponent()))) {
                                            // A path of 3 elements is a file directly in the
                                            // project, opened as projectsDirectory/project/file
                                            // from the node labels.
                                            if (tempPath.getPathCount() == 3) {
                                                openFile(projectsDirectory.getAbsolutePath() + File.separator + tempPath.getParentPath().getLastPathComponent() + File.separator + tempPath.getLastPathComponent());
                                            }
                                            // A path of 4 elements is a generated class; the
                                            // folder node's label picks the "java" or "c#"
                                            // subfolder of the project.
                                            if (tempPath.getPathCount() == 4) {
                                                if ((tempPath.getParentPath().getLastPathComponent().toString().equals("Java code"))) {
                                                    openFile(projectsDirectory.getAbsolutePath() + File.separator + tempPath.getParentPath().getParentPath().getLastPathComponent() + File.separator + "java" + File.separator + tempPath.getLastPathComponent());
                                                }
                                                if ((tempPath.getParentPath().getLastPathComponent().toString().equals("C# code"))) {
                                                    openFile(projectsDirectory.getAbsolutePath() + File.separator + tempPath.getParentPath().getParentPath().getLastPathComponent() + File.separator + "c#" + File.separator + tempPath.getLastPathComponent());
                                                }
                                            }
                                            // After an open, the time is renewed but the path is
                                            // kept.
                                            recentClick = e.getWhen();
                                        } else {
                                            doubleClickedPath = tempPath;
                                            recentClick = e.getWhen();
                                        }
                                    } else {
                                        doubleClickedPath = tempPath;
                                        recentClick = e.getWhen();
                                    }
                                } else {
                                    // Pressing a project or folder node resets the detector, so a
                                    // following press on a file starts a new pair.
                                    doubleClickedPath = null;
                                    recentClick = 0;
                                }
                            } else {
                                // Pressing empty space, where getPathForLocation returns null,
                                // also resets the detector.
                                doubleClickedPath = null;
                                recentClick = 0;
                            }
                        }
                        // Right presses open a popup only on project nodes, paths of 2 elements.
                        // With no selection the menu holds Select and four generators; on the
                        // selected project it holds Deselect and generators; on another project it
                        // holds Select and the Java and C# generators.
                        if (e.getButton() == MouseEvent.BUTTON3) {
                            TreePath tempPath = projectDirectoryTree.getPathForLocation(e.getX(), e.getY());
                            // The path is stored even when it is null or not a project node; it is
                            // only read later by items of a menu that opened on a project.
                            popupMenuForNode = tempPath;
                            if ((tempPath != null) && (tempPath.getPathCount() == 2)) {
                                if (selectedProject == null) {
                                    // The menu is emptied and rebuilt on every right press, so
                                    // each item gets a fresh listener and no earlier listeners
                                    // remain attached.
                                    bProjectPopupMenu.removeAll();
                                    JMenuItem openProjectMenuItem = new JMenuItem("Select project");
                                    // The items react to mousePressed, not to an action listener,
                                    // so choosing an item from the keyboard fires no mouse event
                                    // and does nothing.
                                    openProjectMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // Selection rebuilds the project's directory from
                                            // projectsDirectory and the node label, which is the
                                            // directory name because toString returns projectName.
                                            projectDirectory = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            selectedProject = popupMenuForNode.getLastPathComponent().toString();
                                            // The settings window is pointed at the configuration
                                            // file path whether or not the file exists, and then
                                            // reloads from it.
                                            projectconf.setConfigurationFile(new File(projectDirectory.getAbsolutePath() + "/" + configFileName));
                                            projectconf.refreshProjectConfig();
                                            // Ten controls depend on a selection: the four
                                            // Generate buttons and menu items 1, 2, 3, 4, 7 and 8.
                                            // Deselection and the combo box handler disable the
                                            // same set, so the lists must be changed together.
                                            jButton1.setEnabled(true);
                                            jButton2.setEnabled(true);
                                            jButton3.setEnabled(true);
                                            jButton4.setEnabled(true);
                                            jMenuItem1.setEnabled(true);
                                            jMenuItem2.setEnabled(true);
                                            jMenuItem3.setEnabled(true);
                                            jMenuItem4.setEnabled(true);
                                            jMenuItem7.setEnabled(true);
                                            jMenuItem8.setEnabled(true);
                                            // When the configuration file exists and reads
                                            // cleanly, each of the four definition files is loaded
                                            // in turn. Any other outcome gives all four managers
                                            // fresh instances. Per file: an empty path gives a
                                            // fresh manager, a missing file or a failed check logs
                                            // and gives a fresh manager, and a passed check gives
                                            // a fresh manager filled from the file.
                                            if ((new File(projectDirectory.getAbsolutePath() + "/" + configFileName)).exists()) {
                                                ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                if (projectConfig.ReadConfigurationFile(new File(projectDirectory.getAbsolutePath() + "/" + configFileName))) {
                                                    if (projectConfig.getModificationPolicy().length() > 0) {
                                                        if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                            // The check runs on the manager still holding the
                                                            // previous project's data; the file is then read
                                                            // into a new instance rather than into that existing
                                                            // one.
                                                            if (modificationPolicyManager.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                modificationPolicyManager = new ModificationPolicyManager();
                                                                modificationPolicyManager.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                // IMPM must receive every new instance, since the
                                                                // Generate buttons read the modification policy
                                                                // through it rather than through the field.
                                                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                            } else {
                                                                logger.debug("\nWrong modification policy definition file\n");
                                                                modificationPolicyManager = new ModificationPolicyManager();
                                                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing modification policy definition does not exist file\n");
                                                            modificationPolicyManager = new ModificationPolicyManager();
                                                            IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                        }
                                                    } else {
                                                        modificationPolicyManager = new ModificationPolicyManager();
                                                        IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                    }
                                                    // Access policy follows the same chain; the Generate
                                                    // buttons read it through
                                                    // IAPM.getAccessPolicyManager.
                                                    if (projectConfig.getAccessPolicy().length() > 0) {
                                                        if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                            if (accessPolicyManager.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                accessPolicyManager = new AccessPolicyManager();
                                                                accessPolicyManager.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                IAPM.setAccessPolicy(accessPolicyManager);
                                                            } else {
                                                                logger.debug("\nWrong access policy definition file\n");
                                                                accessPolicyManager = new AccessPolicyManager();
                                                                IAPM.setAccessPolicy(accessPolicyManager);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing access policy definition does not exist file\n");
                                                            accessPolicyManager = new AccessPolicyManager();
                                                            IAPM.setAccessPolicy(accessPolicyManager);
                                                        }
                                                    } else {
                                                        accessPolicyManager = new AccessPolicyManager();
                                                        IAPM.setAccessPolicy(accessPolicyManager);
                                                    }
                                                    // Compiled implementations use
                                                    // CheckMIPairDuplicationError as their check. The
                                                    // buttons and parseProject read this field directly,
                                                    // so assigning it is enough for them; ICIM is
                                                    // updated for its own display.
                                                    if (projectConfig.getCompiledImplementations().length() > 0) {
                                                        if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                            if (compiledImplementationManager.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                compiledImplementationManager = new CompiledImplementationManager();
                                                                compiledImplementationManager.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                            } else {
                                                                logger.debug("Wrong compiled implementations definition file");
                                                                compiledImplementationManager = new CompiledImplementationManager();
                                                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            compiledImplementationManager = new CompiledImplementationManager();
                                                            ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                        }
                                                    } else {
                                                        compiledImplementationManager = new CompiledImplementationManager();
                                                        ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                    }
                                                    // Excluded words use checkExcludedWordsDefinition.
                                                    // IEWM receives the file as well as the manager, or
                                                    // null in every branch where nothing was loaded.
                                                    if (projectConfig.getExcludedWords().length() > 0) {
                                                        if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                            if (excludedWordsManager.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                excludedWordsManager = new ExcludedWordsManager();
                                                                excludedWordsManager.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                                IEWM.SetExcludedWordsFile(new File(projectConfig.getExcludedWords()));
                                                            } else {
                                                                logger.debug("\nWrong excluded words definition file\n");
                                                                excludedWordsManager = new ExcludedWordsManager();
                                                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                                IEWM.SetExcludedWordsFile(null);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            excludedWordsManager = new ExcludedWordsManager();
                                                            IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                            IEWM.SetExcludedWordsFile(null);
                                                        }
                                                    } else {
                                                        excludedWordsManager = new ExcludedWordsManager();
                                                        IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                        IEWM.SetExcludedWordsFile(null);
                                                    }
                                                } else {
                                                    // A configuration file that exists but cannot be
                                                    // read resets all four managers and their windows,
                                                    // so nothing from the previously selected project
                                                    // stays active.
                                                    logger.debug("\nWrong configuration file definition\n");
                                                    excludedWordsManager = new ExcludedWordsManager();
                                                    IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                    IEWM.SetExcludedWordsFile(null);
                                                    compiledImplementationManager = new CompiledImplementationManager();
                                                    ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                    accessPolicyManager = new AccessPolicyManager();
                                                    IAPM.setAccessPolicy(accessPolicyManager);
                                                    modificationPolicyManager = new ModificationPolicyManager();
                                                    IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                }
                                            } else {
                                                // Without a configuration file the project gets
                                                // fresh managers too; every branch of the selection
                                                // ends with all four windows holding the new
                                                // instances.
                                                excludedWordsManager = new ExcludedWordsManager();
                                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                IEWM.SetExcludedWordsFile(null);
                                                compiledImplementationManager = new CompiledImplementationManager();
                                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                accessPolicyManager = new AccessPolicyManager();
                                                IAPM.setAccessPolicy(accessPolicyManager);
                                                modificationPolicyManager = new ModificationPolicyManager();
                                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                                            }
                                            // Move-to-front update of the recent list. With [Lift,
                                            // Pump], selecting Pump removes it and adds it first,
                                            // giving [Pump, Lift]; selecting a new project Door
                                            // gives [Door, Pump, Lift]. The list has no length
                                            // limit.
                                            if (!recentProjectsList.contains(popupMenuForNode.getLastPathComponent().toString())) {
                                                recentProjectsList.addFirst(popupMenuForNode.getLastPathComponent().toString());
                                                // The combo box refresh also makes this project its
                                                // selected entry, the first element of the rebuilt
                                                // model.
                                                RefreshRecentProjectsComboBox();
                                            } else {
                                                recentProjectsList.remove(popupMenuForNode.getLastPathComponent().toString());
                                                recentProjectsList.addFirst(popupMenuForNode.getLastPathComponent().toString());
                                                RefreshRecentProjectsComboBox();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(openProjectMenuItem);
                                    // Generate items work on the right-clicked project, found
                                    // through popupMenuForNode, not on selectedProject, so any
                                    // listed project can be generated without selecting it first.
                                    JMenuItem generateJavaMenuItem = new JMenuItem("Generate Java code");
                                    generateJavaMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The project directory is rebuilt from the node label
                                            // at press time.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                // The configuration file is found by listing the
                                                // directory for a regular file with exactly
                                                // configFileName. If the directory cannot be listed,
                                                // listFiles returns null, the loop throws, and the
                                                // catch at the end prints the trace and generates
                                                // nothing.
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;

                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    // A configuration file that reads cleanly supplies
                                                    // the four definition paths; one that does not falls
                                                    // back to fresh managers in the else branch.
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        // Four temporary managers local to this handler; the
                                                        // window's fields and the four windows keep the
                                                        // selected project's data untouched.
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                // A definition file that fails its check is only
                                                                // logged; the manager is passed on unread.
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // The key "Java" must match the branch in
                                                        // generateCode, and the same key picks each
                                                        // manager's per-language list.
                                                        parseProjectAsynchronously("Java", discoveryProjectDir, tcim.AllMachineImplementationPairs("Java"), tewm.getExcludedWords("Java"), tmpm.getLanguageModificationPolicy("Java"), tapm.getAccessPolicy("Java"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        // An unreadable configuration file still generates
                                                        // code, with the lists taken from fresh managers.
                                                        parseProjectAsynchronously("Java", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Java"), new ExcludedWordsManager().getExcludedWords("Java"), new ModificationPolicyManager().getLanguageModificationPolicy("Java"), new AccessPolicyManager().getAccessPolicy("Java"));
                                                    }
                                                } else {
                                                    // A project with no configuration file generates
                                                    // code the same way.
                                                    parseProjectAsynchronously("Java", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Java"), new ExcludedWordsManager().getExcludedWords("Java"), new ModificationPolicyManager().getLanguageModificationPolicy("Java"), new AccessPolicyManager().getAccessPolicy("Java"));
                                                }
                                            } catch (Exception ex) {
                                                // Exceptions from this handler are only printed to
                                                // standard error; nothing is shown in the window.
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateJavaMenuItem);
                                    // C# item for a project while nothing is selected; it uses the
                                    // language key "Csharp".
                                    JMenuItem generateCsharpMenuItem = new JMenuItem("Generate C# code");

                                    generateCsharpMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The project is taken from the right-clicked node, as
                                            // for the Java item.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    // Each definition file is loaded into a temporary
                                                    // manager only when the configuration names it, the
                                                    // file exists and its check passes.
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // "Csharp" selects the C# branch in generateCode and
                                                        // the C# lists from each temporary manager.
                                                        parseProjectAsynchronously("Csharp", discoveryProjectDir, tcim.AllMachineImplementationPairs("Csharp"), tewm.getExcludedWords("Csharp"), tmpm.getLanguageModificationPolicy("Csharp"), tapm.getAccessPolicy("Csharp"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("Csharp", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Csharp"), new ExcludedWordsManager().getExcludedWords("Csharp"), new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"), new AccessPolicyManager().getAccessPolicy("Csharp"));
                                                    }

                                                } else {
                                                    parseProjectAsynchronously("Csharp", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Csharp"), new ExcludedWordsManager().getExcludedWords("Csharp"), new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"), new AccessPolicyManager().getAccessPolicy("Csharp"));

                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                    });

                                    bProjectPopupMenu.add(generateCsharpMenuItem);
                                    // JavaScript item; language key "JavaScript", which
                                    // generateCode writes into the project's "javascript" folder.
                                    JMenuItem generateJavaScriptMenuItem = new JMenuItem("Generate JavaScript code");
                                    generateJavaScriptMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // Target project read from popupMenuForNode at press
                                            // time.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // The JavaScript lists come from the temporary
                                                        // managers built above for this press.
                                                        parseProjectAsynchronously("JavaScript", discoveryProjectDir, tcim.AllMachineImplementationPairs("JavaScript"), tewm.getExcludedWords("JavaScript"), tmpm.getLanguageModificationPolicy("JavaScript"), tapm.getAccessPolicy("JavaScript"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("JavaScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("JavaScript"), new ExcludedWordsManager().getExcludedWords("JavaScript"), new ModificationPolicyManager().getLanguageModificationPolicy("JavaScript"), new AccessPolicyManager().getAccessPolicy("JavaScript"));
                                                    }
                                                } else {
                                                    parseProjectAsynchronously("JavaScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("JavaScript"), new ExcludedWordsManager().getExcludedWords("JavaScript"), new ModificationPolicyManager().getLanguageModificationPolicy("JavaScript"), new AccessPolicyManager().getAccessPolicy("JavaScript"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateJavaScriptMenuItem);
                                    // TypeScript item; language key "TypeScript", output folder
                                    // "typescript".
                                    JMenuItem generateTypeScriptMenuItem = new JMenuItem("Generate TypeScript code");
                                    generateTypeScriptMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // As in the other generators, the configuration file
                                            // is looked up in the right-clicked project's own
                                            // directory.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // "TypeScript" picks the TypeScript branch in
                                                        // generateCode and the matching lists.
                                                        parseProjectAsynchronously("TypeScript", discoveryProjectDir, tcim.AllMachineImplementationPairs("TypeScript"), tewm.getExcludedWords("TypeScript"), tmpm.getLanguageModificationPolicy("TypeScript"), tapm.getAccessPolicy("TypeScript"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("TypeScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("TypeScript"), new ExcludedWordsManager().getExcludedWords("TypeScript"), new ModificationPolicyManager().getLanguageModificationPolicy("TypeScript"), new AccessPolicyManager().getAccessPolicy("TypeScript"));
                                                    }
                                                } else {
                                                    parseProjectAsynchronously("TypeScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("TypeScript"), new ExcludedWordsManager().getExcludedWords("TypeScript"), new ModificationPolicyManager().getLanguageModificationPolicy("TypeScript"), new AccessPolicyManager().getAccessPolicy("TypeScript"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateTypeScriptMenuItem);
                                    // The menu opens at the press location inside the tree.
                                    bProjectPopupMenu.show(projectDirectoryTree, e.getX(), e.getY());
                                } else if (tempPath.getLastPathComponent().toString().equals(selectedProject)) {
                                    bProjectPopupMenu.removeAll();
                                    JMenuItem closeProjectMenuItem = new JMenuItem("Deselect project");
                                    // Deselection disables the project controls and clears
                                    // projectDirectory and selectedProject. The four managers keep
                                    // their data until the next selection replaces them.
                                    closeProjectMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // Clearing the combo box selection fires its item
                                            // listener when an item was selected, and that
                                            // listener's null branch runs the same reset as the
                                            // lines below.
                                            recentProjectsComboBox.setSelectedItem(null);
                                            jButton1.setEnabled(false);
                                            jButton2.setEnabled(false);
                                            jButton3.setEnabled(false);
                                            jButton4.setEnabled(false);
                                            jMenuItem1.setEnabled(false);
                                            jMenuItem2.setEnabled(false);
                                            jMenuItem3.setEnabled(false);
                                            jMenuItem4.setEnabled(false);
                                            jMenuItem7.setEnabled(false);
                                            jMenuItem8.setEnabled(false);
                                            projectDirectory = null;
                                            selectedProject = null;
                                        }
                                    });
                                    bProjectPopupMenu.add(closeProjectMenuItem);
                                    // Generators in the selected project's menu behave like those
                                    // in the nothing-selected menu and also read popupMenuForNode.
                                    JMenuItem generateJavaMenuItem = new JMenuItem("Generate Java code");
                                    generateJavaMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // Built from the right-clicked node, which here is the
                                            // selected project.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;

                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // Java code is generated with the temporary
                                                        // managers' Java lists, not with the window's loaded
                                                        // managers.
                                                        parseProjectAsynchronously("Java", discoveryProjectDir, tcim.AllMachineImplementationPairs("Java"), tewm.getExcludedWords("Java"), tmpm.getLanguageModificationPolicy("Java"), tapm.getAccessPolicy("Java"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("Java", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Java"), new ExcludedWordsManager().getExcludedWords("Java"), new ModificationPolicyManager().getLanguageModificationPolicy("Java"), new AccessPolicyManager().getAccessPolicy("Java"));
                                                    }
                                                } else {
                                                    parseProjectAsynchronously("Java", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Java"), new ExcludedWordsManager().getExcludedWords("Java"), new ModificationPolicyManager().getLanguageModificationPolicy("Java"), new AccessPolicyManager().getAccessPolicy("Java"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateJavaMenuItem);
                                    // C# generator for the selected project's menu.
                                    JMenuItem generateCsharpMenuItem = new JMenuItem("Generate C# code");
                                    generateCsharpMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The directory comes from the right-clicked node.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // C# lists from the temporary managers, key
                                                        // "Csharp".
                                                        parseProjectAsynchronously("Csharp", discoveryProjectDir, tcim.AllMachineImplementationPairs("Csharp"), tewm.getExcludedWords("Csharp"), tmpm.getLanguageModificationPolicy("Csharp"), tapm.getAccessPolicy("Csharp"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("Csharp", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Csharp"), new ExcludedWordsManager().getExcludedWords("Csharp"), new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"), new AccessPolicyManager().getAccessPolicy("Csharp"));
                                                    }

                                                } else {
                                                    parseProjectAsynchronously("Csharp", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Csharp"), new ExcludedWordsManager().getExcludedWords("Csharp"), new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"), new AccessPolicyManager().getAccessPolicy("Csharp"));
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    // Adds the C# item to the selected project's menu.
                                    bProjectPopupMenu.add(generateCsharpMenuItem);
                                    bProjectPopupMenu.add(generateCsharpMenuItem);
                                    // JavaScript generator for the selected project's menu.
                                    JMenuItem generateJavaScriptMenuItem = new JMenuItem("Generate JavaScript code");
                                    generateJavaScriptMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The directory comes from the right-clicked node.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // JavaScript lists from this press's temporary
                                                        // managers.
                                                        parseProjectAsynchronously("JavaScript", discoveryProjectDir, tcim.AllMachineImplementationPairs("JavaScript"), tewm.getExcludedWords("JavaScript"), tmpm.getLanguageModificationPolicy("JavaScript"), tapm.getAccessPolicy("JavaScript"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("JavaScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("JavaScript"), new ExcludedWordsManager().getExcludedWords("JavaScript"), new ModificationPolicyManager().getLanguageModificationPolicy("JavaScript"), new AccessPolicyManager().getAccessPolicy("JavaScript"));
                                                    }
                                                } else {
                                                    parseProjectAsynchronously("JavaScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("JavaScript"), new ExcludedWordsManager().getExcludedWords("JavaScript"), new ModificationPolicyManager().getLanguageModificationPolicy("JavaScript"), new AccessPolicyManager().getAccessPolicy("JavaScript"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateJavaScriptMenuItem);
                                    // TypeScript generator for the selected project's menu.
                                    JMenuItem generateTypeScriptMenuItem = new JMenuItem("Generate TypeScript code");
                                    generateTypeScriptMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The directory comes from the right-clicked node.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // TypeScript lists from this press's temporary
                                                        // managers.
                                                        parseProjectAsynchronously("TypeScript", discoveryProjectDir, tcim.AllMachineImplementationPairs("TypeScript"), tewm.getExcludedWords("TypeScript"), tmpm.getLanguageModificationPolicy("TypeScript"), tapm.getAccessPolicy("TypeScript"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("TypeScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("TypeScript"), new ExcludedWordsManager().getExcludedWords("TypeScript"), new ModificationPolicyManager().getLanguageModificationPolicy("TypeScript"), new AccessPolicyManager().getAccessPolicy("TypeScript"));
                                                    }
                                                } else {
                                                    parseProjectAsynchronously("TypeScript", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("TypeScript"), new ExcludedWordsManager().getExcludedWords("TypeScript"), new ModificationPolicyManager().getLanguageModificationPolicy("TypeScript"), new AccessPolicyManager().getAccessPolicy("TypeScript"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateTypeScriptMenuItem);
                                    // Shows the selected project's menu at the press location.
                                    bProjectPopupMenu.show(projectDirectoryTree, e.getX(), e.getY());
                                } else {
                                    // Menu for a project other than the selected one: Select,
                                    // which switches the selection to it, plus the Java and C#
                                    // generators.
                                    bProjectPopupMenu.removeAll();
                                    JMenuItem openProjectMenuItem = new JMenuItem("Select project");
                                    // Switching the selection runs the same steps as the Select
                                    // item in the nothing-selected menu, replacing the previous
                                    // project's directory, name and managers.
                                    openProjectMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The new project's directory replaces the old one;
                                            // generation already running keeps the directory it
                                            // was given.
                                            projectDirectory = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            selectedProject = popupMenuForNode.getLastPathComponent().toString();
                                            projectconf.setConfigurationFile(new File(projectDirectory.getAbsolutePath() + "/" + configFileName));
                                            projectconf.refreshProjectConfig();
                                            jButton1.setEnabled(true);
                                            jButton2.setEnabled(true);
                                            jButton3.setEnabled(true);
                                            jButton4.setEnabled(true);
                                            jMenuItem1.setEnabled(true);
                                            jMenuItem2.setEnabled(true);
                                            jMenuItem3.setEnabled(true);
                                            jMenuItem4.setEnabled(true);
                                            jMenuItem7.setEnabled(true);
                                            jMenuItem8.setEnabled(true);
                                            // Same per-file fallback chain as the other Select
                                            // handler; any failure leaves a fresh, unread manager.
                                            if ((new File(projectDirectory.getAbsolutePath() + "/" + configFileName)).exists()) {
                                                ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                if (projectConfig.ReadConfigurationFile(new File(projectDirectory.getAbsolutePath() + "/" + configFileName))) {
                                                    if (projectConfig.getModificationPolicy().length() > 0) {
                                                        if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                            // The check runs on the current instance before a
                                                            // new one is read from the file.
                                                            if (modificationPolicyManager.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                modificationPolicyManager = new ModificationPolicyManager();
                                                                modificationPolicyManager.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                            } else {
                                                                logger.debug("\nWrong modification policy definition file\n");
                                                                modificationPolicyManager = new ModificationPolicyManager();
                                                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing modification policy definition does not exist file\n");
                                                            modificationPolicyManager = new ModificationPolicyManager();
                                                            IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                        }
                                                    } else {
                                                        modificationPolicyManager = new ModificationPolicyManager();
                                                        IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                    }
                                                    if (projectConfig.getAccessPolicy().length() > 0) {
                                                        if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                            // The access policy check runs on the current
                                                            // instance before it is replaced.
                                                            if (accessPolicyManager.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                accessPolicyManager = new AccessPolicyManager();
                                                                accessPolicyManager.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                IAPM.setAccessPolicy(accessPolicyManager);
                                                            } else {
                                                                logger.debug("\nWrong access policy definition file\n");
                                                                accessPolicyManager = new AccessPolicyManager();
                                                                IAPM.setAccessPolicy(accessPolicyManager);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing access policy definition does not exist file\n");
                                                            accessPolicyManager = new AccessPolicyManager();
                                                            IAPM.setAccessPolicy(accessPolicyManager);
                                                        }
                                                    } else {
                                                        accessPolicyManager = new AccessPolicyManager();
                                                        IAPM.setAccessPolicy(accessPolicyManager);
                                                    }
                                                    if (projectConfig.getCompiledImplementations().length() > 0) {
                                                        if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                            // Compiled implementations feed both the Generate
                                                            // buttons and parseProject through this field.
                                                            if (compiledImplementationManager.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                compiledImplementationManager = new CompiledImplementationManager();
                                                                compiledImplementationManager.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                            } else {
                                                                logger.debug("Wrong compiled implementations definition file");
                                                                compiledImplementationManager = new CompiledImplementationManager();
                                                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            compiledImplementationManager = new CompiledImplementationManager();
                                                            ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                        }
                                                    } else {
                                                        compiledImplementationManager = new CompiledImplementationManager();
                                                        ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                    }
                                                    if (projectConfig.getExcludedWords().length() > 0) {
                                                        if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                            // The excluded words file is passed to IEWM only
                                                            // when it passed its check.
                                                            if (excludedWordsManager.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                excludedWordsManager = new ExcludedWordsManager();
                                                                excludedWordsManager.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                                IEWM.SetExcludedWordsFile(new File(projectConfig.getExcludedWords()));
                                                            } else {
                                                                logger.debug("\nWrong excluded words definition file\n");
                                                                excludedWordsManager = new ExcludedWordsManager();
                                                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                                IEWM.SetExcludedWordsFile(null);
                                                            }
                                                        } else {
                                                            logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            excludedWordsManager = new ExcludedWordsManager();
                                                            IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                            IEWM.SetExcludedWordsFile(null);
                                                        }
                                                    } else {
                                                        excludedWordsManager = new ExcludedWordsManager();
                                                        IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                        IEWM.SetExcludedWordsFile(null);
                                                    }
                                                } else {
                                                    // A configuration file that cannot be read resets
                                                    // all four managers.
                                                    logger.debug("\nWrong configuration file definition\n");
                                                    excludedWordsManager = new ExcludedWordsManager();
                                                    IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                    IEWM.SetExcludedWordsFile(null);
                                                    compiledImplementationManager = new CompiledImplementationManager();
                                                    ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                    accessPolicyManager = new AccessPolicyManager();
                                                    IAPM.setAccessPolicy(accessPolicyManager);
                                                    modificationPolicyManager = new ModificationPolicyManager();
                                                    IMPM.setModificationPolicyManager(modificationPolicyManager);
                                                }

                                            } else {
                                                // A project without a configuration file gets four
                                                // fresh managers.
                                                excludedWordsManager = new ExcludedWordsManager();
                                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                                IEWM.SetExcludedWordsFile(null);
                                                compiledImplementationManager = new CompiledImplementationManager();
                                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                                                accessPolicyManager = new AccessPolicyManager();
                                                IAPM.setAccessPolicy(accessPolicyManager);
                                                modificationPolicyManager = new ModificationPolicyManager();
                                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                                            }
                                            // Moves the newly selected project to the front of the
                                            // recent list, as traced for the other Select handler.
                                            if (!recentProjectsList.contains(popupMenuForNode.getLastPathComponent().toString())) {
                                                recentProjectsList.addFirst(popupMenuForNode.getLastPathComponent().toString());
                                                RefreshRecentProjectsComboBox();
                                            } else {
                                                recentProjectsList.remove(popupMenuForNode.getLastPathComponent().toString());
                                                recentProjectsList.addFirst(popupMenuForNode.getLastPathComponent().toString());
                                                RefreshRecentProjectsComboBox();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(openProjectMenuItem);

                                    // Java generator for another project's menu; it acts on the
                                    // right-clicked project, not on the selected one.
                                    JMenuItem generateJavaMenuItem = new JMenuItem("Generate Java code");
                                    generateJavaMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The right-clicked project, which differs from
                                            // selectedProject in this menu.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;

                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // The Java lists come from the temporary managers,
                                                        // so the selected project's definitions are not
                                                        // mixed in.
                                                        parseProjectAsynchronously("Java", discoveryProjectDir, tcim.AllMachineImplementationPairs("Java"), tewm.getExcludedWords("Java"), tmpm.getLanguageModificationPolicy("Java"), tapm.getAccessPolicy("Java"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("Java", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Java"), new ExcludedWordsManager().getExcludedWords("Java"), new ModificationPolicyManager().getLanguageModificationPolicy("Java"), new AccessPolicyManager().getAccessPolicy("Java"));
                                                    }
                                                } else {
                                                    parseProjectAsynchronously("Java", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Java"), new ExcludedWordsManager().getExcludedWords("Java"), new ModificationPolicyManager().getLanguageModificationPolicy("Java"), new AccessPolicyManager().getAccessPolicy("Java"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    bProjectPopupMenu.add(generateJavaMenuItem);
                                    // C# generator for another project's menu.
                                    JMenuItem generateCsharpMenuItem = new JMenuItem("Generate C# code");

                                    generateCsharpMenuItem.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mousePressed(MouseEvent e) {
                                            // The right-clicked project, not the selected one.
                                            File discoveryProjectDir = new File(projectsDirectory.getAbsolutePath() + "/" + popupMenuForNode.getLastPathComponent().toString());
                                            try {
                                                boolean exists = false;
                                                for (File dirs : discoveryProjectDir.listFiles()) {
                                                    if ((dirs.isFile()) && (dirs.getName().equals(configFileName))) {
                                                        exists = true;
                                                    }
                                                }
                                                if (exists) {
                                                    File configFile = new File(discoveryProjectDir.getAbsolutePath() + "/" + configFileName);
                                                    ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                                                    if (projectConfig.ReadConfigurationFile(configFile)) {
                                                        CompiledImplementationManager tcim = new CompiledImplementationManager();
                                                        if (projectConfig.getCompiledImplementations().length() > 0) {
                                                            if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                                                                if (tcim.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                                                    tcim.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                                                } else {
                                                                    logger.debug("\nWrong compiled implementations definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing compiled implementations definition does not exist\n");
                                                            }
                                                        }
                                                        ExcludedWordsManager tewm = new ExcludedWordsManager();
                                                        if (projectConfig.getExcludedWords().length() > 0) {
                                                            if ((new File(projectConfig.getExcludedWords())).exists()) {
                                                                if (tewm.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                                                    tewm.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                                                } else {
                                                                    logger.debug("\nWrong excluded words definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing excluded words definition does not exist\n");
                                                            }
                                                        }
                                                        ModificationPolicyManager tmpm = new ModificationPolicyManager();
                                                        if (projectConfig.getModificationPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getModificationPolicy())).exists()) {
                                                                if (tmpm.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                                                    tmpm.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong modification policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing modification policy definition does not exist\n");
                                                            }
                                                        }
                                                        AccessPolicyManager tapm = new AccessPolicyManager();
                                                        if (projectConfig.getAccessPolicy().length() > 0) {
                                                            if ((new File(projectConfig.getAccessPolicy())).exists()) {
                                                                if (tapm.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                                                    tapm.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                                                } else {
                                                                    logger.debug("\nWrong access policy definition file\n");
                                                                }
                                                            } else {
                                                                logger.debug("\nFile containing access policy definition does not exist\n");
                                                            }
                                                        }
                                                        // The C# lists come from this press's temporary
                                                        // managers.
                                                        parseProjectAsynchronously("Csharp", discoveryProjectDir, tcim.AllMachineImplementationPairs("Csharp"), tewm.getExcludedWords("Csharp"), tmpm.getLanguageModificationPolicy("Csharp"), tapm.getAccessPolicy("Csharp"));
                                                    } else {
                                                        logger.debug("\nWrong project configuration file definition\n");
                                                        parseProjectAsynchronously("Csharp", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Csharp"), new ExcludedWordsManager().getExcludedWords("Csharp"), new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"), new AccessPolicyManager().getAccessPolicy("Csharp"));
                                                    }

                                                } else {
                                                    parseProjectAsynchronously("Csharp", discoveryProjectDir, new CompiledImplementationManager().AllMachineImplementationPairs("Csharp"), new ExcludedWordsManager().getExcludedWords("Csharp"), new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"), new AccessPolicyManager().getAccessPolicy("Csharp"));
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                    });

                                    bProjectPopupMenu.add(generateCsharpMenuItem);
                                    // Shows the menu for a non-selected project.
                                    bProjectPopupMenu.show(projectDirectoryTree, e.getX(), e.getY());
                                }
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                // Any exception from the scan is printed. If it happens before the new model is
                // set, the tree keeps the empty placeholder shown at the start.
                ex.printStackTrace();
            }

        }

    }

    /**
     * Scan result for one project directory: the names of its recognised files, grouped by kind,
     * plus its configuration file name.
     */
    private class bProjectSignature {

        public String projectName;
        public ArrayList<String> machines = new ArrayList<String>();
        public ArrayList<String> refinements = new ArrayList<String>();
        public ArrayList<String> implementations = new ArrayList<String>();
        public ArrayList<String> generatedJavaClasses = new ArrayList<String>();
        public ArrayList<String> generatedCsharpClasses = new ArrayList<String>();
        /**
         * Empty string when the project has no configuration file; RefreshProjectBrowser tests its
         * length rather than null.
         */
        public String configFile = new String();

        /**
         * The tree shows this as the node label, and the popup and double-click handlers turn that
         * label back into a directory name.
         */
        public String toString() {
            return projectName;
        }

        /**
         * Two signatures are equal when their project names match; null and other types fall to
         * the instanceof test and give false.
         */
        public boolean equals(Object o) {
            if (o instanceof bProjectSignature) {
                if (((bProjectSignature) o).projectName.equals(this.projectName)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

    }

    /**
     * Error dialog centred on this window.
     */
    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs showGraph on a new plain thread so the external dot check, parsing and image generation
     * do not block the event thread.
     */
    private void showGraphAsynchronously() {
        Runnable runnable = new Runnable() {
            public void run() {
                showGraph();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Draws the selected project's dependency graph. It checks that Graphviz can run, parses the
     * project into bProject, renders graph.png through GraphvizVisualization and shows it in a
     * scrollable dialog with a legend.
     */
    private void showGraph() {
        try {
            // Graphviz counts as present when "dot -V" starts and exits with status 0; a failure
            // to start it at all also lands in the catch and shows the same message.
            if (Runtime.getRuntime().exec("dot -V").waitFor() == 0) {
            } else {
                showError(NO_GRAPHVIZ_ERROR_MESSAGE);
                return;
            }
        } catch (Exception e) {
            showError(NO_GRAPHVIZ_ERROR_MESSAGE);
            return;
        }
        // graph.png is written into the selected project's directory, replacing any earlier one.
        File graphOutputFile = new File(projectDirectory, "graph.png");
        // parseProject only assigns bProject when parsing succeeds, so it is cleared first and a
        // failed parse shows no graph of an earlier model.
        bProject = null;
        // parseProject is synchronized on the window, so it waits for any generation in progress
        // before reading the project.
        parseProject();
        // Parse errors were already logged by parseProject, so nothing more is shown here.
        if (bProject == null) {
            return;
        }

        // The graph is rendered from the freshly parsed model with the template file and output
        // file given here.
        GraphvizVisualization graph = new GraphvizVisualization(bProject, GRAPH_TEMPLATE, graphOutputFile);
        ImagePanel graphPanel = null;
        ImagePanel legendGraph = null;
        try {
            graph.generateGraph();
            // The image is loaded back from the file that generateGraph just wrote.
            graphPanel = new ImagePanel(new File(projectDirectory, "graph.png"));
            // The legend image is loaded by a relative name.
            legendGraph = new ImagePanel("graph_legend.png");
        } catch (Exception e) {
            // A failure here is only logged, and no window is shown.
            logger.log(Level.ERROR, "error during generating graph: " + e.getMessage());
            return;
        }

        graphPanel.setBackground(Color.white);
        legendGraph.setOpaque(false);
        // A colour with zero alpha makes the legend's background transparent over the white
        // container.
        legendGraph.setBackground(new Color(0, 0, 0, 0));
        legendGraph.setSize(legendGraph.getPreferredSize());
        graphPanel.add(legendGraph);

        // The container stacks the legend above the graph in a single column.
        JPanel panelContainer = new JPanel();
        panelContainer.setLayout(new GridBagLayout());
        panelContainer.setBackground(java.awt.Color.white);
        GridBagConstraints panelLayoutConstraints = new GridBagConstraints();
        panelLayoutConstraints.weightx = 1;
        panelLayoutConstraints.gridx = 0;
        panelLayoutConstraints.gridy = 0;
        panelLayoutConstraints.anchor = GridBagConstraints.WEST;
        panelLayoutConstraints.fill = GridBagConstraints.NONE;
        // Row 0: the legend at its natural size, anchored to the left edge.
        panelContainer.add(legendGraph, panelLayoutConstraints);
        panelLayoutConstraints.gridy = 1;
        panelLayoutConstraints.anchor = GridBagConstraints.NORTH;
        panelLayoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Row 1: the graph stretches horizontally and, with weighty 1, takes all extra vertical
        // space, so the legend stays compact at the top.
        panelLayoutConstraints.weighty = 1;
        panelContainer.add(graphPanel, panelLayoutConstraints);

        // The scroll pane lets graphs larger than the screen be panned.
        JScrollPane scrollPanel = new JScrollPane();
        scrollPanel.setViewportView(panelContainer);

        // A JDialog built from an owner frame and a title is non-modal, so the main window stays
        // usable while the graph is open.
        JDialog graphsFrame = new JDialog(this, "Project Graph");
        graphsFrame.getContentPane().add(scrollPanel, BorderLayout.CENTER);
        graphsFrame.pack();
        // pack sizes the dialog to its content; the location is fixed near the screen's top-left
        // corner.
        graphsFrame.setLocation(6, 30);

        graphsFrame.setVisible(true);
    }

    /**
     * Model from the last parseProject call, used only by the graph view; generateCode keeps its
     * own local model.
     */
    private Project bProject;

    /**
     * Parses the selected project with the library path "BasicMachines/MCH" and the Java
     * machine/implementation pairs, whichever language was last generated. On a parse error or
     * missing file it logs and returns without assigning bProject, which the caller has cleared.
     */
    private synchronized void parseProject() {
        StringWriter writer = new StringWriter();

        ProjectParser parser = new ProjectParser(projectDirectory);
        try {
            // The library path is relative to the working directory.
            parser.setLibraries("BasicMachines/MCH");
            bProject = parser.parseProject(compiledImplementationManager.AllMachineImplementationPairs("Java"));
        } catch (ProjectParseException e) {
            logger.error("Error in parsing file:");
            logger.error(e.getSource());
            logger.error(e.getMessage());
            e.printStackTrace();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Parses discoveryProjectDir, then runs the generator for language into a fixed subfolder and
     * writes report.txt there. Synchronized on the window, so generations and graph parsing run
     * one at a time. A language string other than the four handled ones parses the project and
     * then generates nothing.
     */
    private synchronized void generateCode(String language, File discoveryProjectDir, Hashtable<String, String> MIPairs, ArrayList<String> excludedWords, ArrayList<ClassModificationPolicy> modificationPolicy, ArrayList<ClassAccessPolicy> accessPolicy) {
        // The timer starts before parsing, so the reported time covers parsing and generation.
        long startTime = System.currentTimeMillis();
        StringWriter writer = new StringWriter();
        ProjectParser parser = new ProjectParser(discoveryProjectDir);
        // Each generation keeps its own model; the bProject field belongs to the graph view.
        Project bProject;
        try {
            parser.setLibraries("BasicMachines/MCH");
            // The machine/implementation pairs passed in are those of the language being
            // generated.
            bProject = parser.parseProject(MIPairs);
        } catch (ProjectParseException e) {
            logger.error("Error in parsing file:");
            logger.error(e.getSource());
            logger.error(e.getMessage());
            e.printStackTrace();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Java output goes to the project's "java" folder, the same folder the project browser
        // lists as Java code.
        if (language.equals("Java")) {
            File outputDir = new File(discoveryProjectDir, "java");
            JavaGenerator generator = new JavaGenerator(bProject, outputDir);
            //Add Java excluded words and policies (modification/access)
            generator.resetJavaExcludedWords();
            generator.setJavaExcludedWords(excludedWords);
            generator.setModificationPolicy(modificationPolicy);
            generator.setAccessPolicy(accessPolicy);
            logger.info("\nGenerating Java Code ...");
            try {
                generator.generateJavaCode(writer);
                // The report is written next to the generated code; FileWriter replaces an
                // existing report.txt.
                File report = new File(outputDir, "report.txt");
                try {
                    FileWriter reportef = new FileWriter(report);
                    PrintWriter reportefW = new PrintWriter(reportef);
                    // One block per class with constructor rights. For a class Pump creatable by
                    // Main and callable by Main and Lift, the block reads: a dashed line,
                    // "INSTANCES of class Pump can be created by classes:", "    Main", "METHODS
                    // of class Pump can be accessed by classes:", "    Main", "    Lift", and a
                    // dashed line.
                    for (String className : generator.getProjectConstructorAccessRight().keySet()) {
                        reportefW.printf("---------------------------------------------\n");
                        reportefW.printf("INSTANCES of class %s can be created by classes:\n", className);
                        for (String visibleBy : generator.getProjectConstructorAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("METHODS of class %s can be accessed by classes:\n", className);
                        for (String visibleBy : generator.getProjectMethodAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("---------------------------------------------\n");
                    }
                    reportefW.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (JavaCodeGenerationException e) {
                logger.error("Error in generating java code for module: " + e.getSource());
                logger.error(e.getMessage());
                e.printStackTrace();
                return;
            }
            // The elapsed time goes to standard output and to the log.
            long endTime = System.currentTimeMillis();
            System.out.println(endTime - startTime);
            // Lists each module's machine, refinements and implementation on standard output.
            for (Module module : bProject.modules()) {
                System.out.println(module.machine() + " " + module.refinements() + " " + module.implementation());
            }
            logger.info("\nGenerating Code finished in " + (endTime - startTime) + " [ms]");
        }
        // C# output goes to the project's "c#" folder, the folder the browser shows as C# code.
        if (language.equals("Csharp")) {
            File outputDir = new File(discoveryProjectDir, "c#");
            CsGenerator generator = new CsGenerator(bProject, outputDir);
            //Add CSharp excluded words
            generator.ResetCsExcludedWords();
            // excludedWords holds the list the caller fetched for this language, here the "Csharp"
            // list.
            generator.setCsExcludedWords(excludedWords);
            generator.setModificationPolicy(modificationPolicy);
            generator.setAccessPolicy(accessPolicy);
            logger.info("\nGenerating C# Code ...");
            try {
                generator.generateCsCode(writer);
                // Same report format as for Java.
                File report = new File(outputDir, "report.txt");
                try {
                    FileWriter reportef = new FileWriter(report);
                    PrintWriter reportefW = new PrintWriter(reportef);
                    for (String className : generator.getProjectConstructorAccessRight().keySet()) {
                        reportefW.printf("---------------------------------------------\n");
                        reportefW.printf("INSTANCES of class %s can be created by classes:\n", className);
                        for (String visibleBy : generator.getProjectConstructorAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("METHODS of class %s can be accessed by classes:\n", className);
                        for (String visibleBy : generator.getProjectMethodAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("---------------------------------------------\n");
                    }
                    reportefW.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (CsCodeGenerationException e) {
                logger.error("Error in generating c# code for module: " + e.getSource());
                logger.error(e.getMessage());
                e.printStackTrace();
                return;
            }
            long endTime = System.currentTimeMillis();
            System.out.println(endTime - startTime);
            for (Module module : bProject.modules()) {
                System.out.println(module.machine() + " " + module.refinements() + " " + module.implementation());
            }
            logger.info("\nGenerating Code finished in " + (endTime - startTime) + " [ms]");
        }
        // JavaScript output goes to "javascript", a folder the project browser does not scan, so
        // its files do not appear in the tree.
        if (language.equals("JavaScript")) {
            File outputDir = new File(discoveryProjectDir, "javascript");
            JavaScriptGenerator generator = new JavaScriptGenerator(bProject, outputDir);
            //Add JavaScript excluded words and policies (modification/access)
            generator.setJavaExcludedWords(excludedWords);
            generator.setModificationPolicy(modificationPolicy);
            generator.setAccessPolicy(accessPolicy);
            logger.info("\nGenerating JavaScript Code ...");
            try {
                generator.generateJavaScriptCode(writer);
                // The report is written in the same format as for the other languages.
                File report = new File(outputDir, "report.txt");
                try {
                    FileWriter reportef = new FileWriter(report);
                    PrintWriter reportefW = new PrintWriter(reportef);
                    for (String className : generator.getProjectConstructorAccessRight().keySet()) {
                        reportefW.printf("---------------------------------------------\n");
                        reportefW.printf("INSTANCES of class %s can be created by classes:\n", className);
                        for (String visibleBy : generator.getProjectConstructorAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("METHODS of class %s can be accessed by classes:\n", className);
                        for (String visibleBy : generator.getProjectMethodAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("---------------------------------------------\n");
                    }
                    reportefW.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (CodeGenerationException e) {
                logger.error("Error in generating javascript code for module: " + e.getSource());
                logger.error(e.getMessage());
                e.printStackTrace();
                return;
            }
            long endTime = System.currentTimeMillis();
            System.out.println(endTime - startTime);
            for (Module module : bProject.modules()) {
                System.out.println(module.machine() + " " + module.refinements() + " " + module.implementation());
            }
            logger.info("\nGenerating Code finished in " + (endTime - startTime) + " [ms]");
        }
        // TypeScript output goes to "typescript", also not scanned by the browser.
        if (language.equals("TypeScript")) {
            File outputDir = new File(discoveryProjectDir, "typescript");
            TypeScriptGenerator generator = new TypeScriptGenerator(bProject, outputDir);
            //Add TypeScript excluded words and policies (modification/access)
            generator.resetJavaExcludedWords();
            generator.setJavaExcludedWords(excludedWords);
            generator.setModificationPolicy(modificationPolicy);
            generator.setAccessPolicy(accessPolicy);
            logger.info("\nGenerating TypeScript Code ...");
            try {
                generator.generateTypeScriptCode(writer);
                // The report is written in the same format as for the other languages.
                File report = new File(outputDir, "report.txt");
                try {
                    FileWriter reportef = new FileWriter(report);
                    PrintWriter reportefW = new PrintWriter(reportef);
                    for (String className : generator.getProjectConstructorAccessRight().keySet()) {
                        reportefW.printf("---------------------------------------------\n");
                        reportefW.printf("INSTANCES of class %s can be created by classes:\n", className);
                        for (String visibleBy : generator.getProjectConstructorAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("METHODS of class %s can be accessed by classes:\n", className);
                        for (String visibleBy : generator.getProjectMethodAccessRight().get(className)) {
                            reportefW.printf("    %s\n", visibleBy);
                        }
                        reportefW.printf("---------------------------------------------\n");
                    }
                    reportefW.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (CodeGenerationException e) {
                logger.error("Error in generating typescript code for module: " + e.getSource());
                logger.error(e.getMessage());
                e.printStackTrace();
                return;
            }
            long endTime = System.currentTimeMillis();
            System.out.println(endTime - startTime);
            for (Module module : bProject.modules()) {
                System.out.println(module.machine() + " " + module.refinements() + " " + module.implementation());
            }
            logger.info("\nGenerating Code finished in " + (endTime - startTime) + " [ms]");
        }
    }

    /**
     * Runs generateCode on a worker thread with the arguments of this call.
     */
    private void parseProjectAsynchronously(String language, File discoveryProjectDir, Hashtable<String, String> MIPairs, ArrayList<String> excludedWords, ArrayList<ClassModificationPolicy> modificationPolicy, ArrayList<ClassAccessPolicy> accessPolicy) {
        // The anonymous Runnable captures the method's parameters, so each thread generates with
        // the lists handed to this call even if the window's managers are replaced meanwhile.
        Runnable runnable = new Runnable() {
            public void run() {
                generateCode(language, discoveryProjectDir, MIPairs, excludedWords, modificationPolicy, accessPolicy);
            }
        };
        // Code generation runs on its own plain thread so the Swing event thread stays responsive
        // while parsing and generating. generateCode is synchronized, so generations run one at a
        // time, each on its own arguments and project model.
        new Thread(runnable).start();
    }

    /**
     * Opens a path in an external editor, passing the editor and the path as separate arguments,
     * so a path containing spaces reaches the editor whole.
     */
    private void openFile(String path) {
        // With an editor set, the path is passed as its own argument; a failure to start the
        // editor is logged only.
        if (defaultTextEditor != null) {
            try {
                Runtime.getRuntime().exec(new String[] { defaultTextEditor, path });
            } catch (Exception ex) {
                logger.error("Unable to start text editor: " + ex.getMessage());
            }
        } else if (System.getProperty("os.name").contains("Windows")) {
            defaultTextEditor = "notepad";
            openFile(path);
        } else if (System.getProperty("os.name").contains("Linux")) {
            // On Linux the stored editor is "gedit".
            defaultTextEditor = "gedit";
            openFile(path);
        } else {
            // On other systems a message is shown and defaultTextEditor stays null, so the next
            // open tries the same detection again.
            JOptionPane.showMessageDialog(null, "Default text editor not set, and compiler was unable\nto find other text editor");
        }

    }

    private HtmlConsole console;

    /**
     * Builds the components, attaches the HTML console, then applies the compiler configuration
     * from config.ini in the working directory: projects directory, project configuration file
     * name and text editor. Missing or unusable settings leave the placeholder tree, and the
     * project controls start disabled.
     */
    public MainWindow() {
        // Must run first: every component used below is created in initComponents.
        initComponents();
        console = new HtmlConsole();
        consoleScrollPane.setViewportView(console);
        // Hands the console to HtmlConsoleAppender through its static field, so it is shared
        // across the whole program.
        HtmlConsoleAppender.htmlConsole = console;
        // Only ACTIVATED events act; hover events are ignored.
        console.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    System.out.println(e.getURL());
                    // The link's URL path is opened in the text editor.
                    openFile(e.getURL().getPath());
                }
            }
        });
        // The compiler's own config.ini in the working directory, a different file from the
        // per-project configuration files.
        if ((new File("config.ini")).exists()) {
            if (compilerConfigurationFileReader.ReadConfigurationFile(new File("config.ini"))) {
                // An empty projects directory setting leaves the placeholder tree; the user can
                // pick a directory from the Compiler menu.
                if (compilerConfigurationFileReader.getDefaultBprojectsDirectory().length() > 0) {
                    if ((new File(compilerConfigurationFileReader.getDefaultBprojectsDirectory())).exists()) {
                        projectsDirectory = new File(compilerConfigurationFileReader.getDefaultBprojectsDirectory());
                        // A refresh is only attempted once the directory is known to exist.
                        RefreshProjectBrowser();
                    } else {
                        JOptionPane.showMessageDialog(null, "Default projects directory does not exist");
                        DefaultTreeModel model = new DefaultTreeModel(rootNode);
                        projectDirectoryTree.setModel(model);
                    }
                } else {
                    DefaultTreeModel model = new DefaultTreeModel(rootNode);
                    projectDirectoryTree.setModel(model);
                }
                if (compilerConfigurationFileReader.getProjectConfigurationFileName().length() > 0) {
                    configFileName = compilerConfigurationFileReader.getProjectConfigurationFileName();
                }
                // The configured editor is used only if it names an existing file; otherwise
                // openFile picks one from the operating system later.
                if (compilerConfigurationFileReader.getDefaultTextEditor().length() > 0) {
                    if ((new File(compilerConfigurationFileReader.getDefaultTextEditor())).exists()) {
                        defaultTextEditor = compilerConfigurationFileReader.getDefaultTextEditor();
                    } else {
                        JOptionPane.showMessageDialog(null, "Default text editor does not exist");
                    }
                }
            } else {
                // An unreadable configuration is reported and the window starts as if no file were
                // present.
                JOptionPane.showMessageDialog(null, "Compiler configuration file error, starting BKPI B language compiler\nlike there is no configuration file present", "Configuration file error", JOptionPane.ERROR_MESSAGE);
                DefaultTreeModel model = new DefaultTreeModel(rootNode);
                projectDirectoryTree.setModel(model);
            }
            // The settings window is refreshed after the file has been read.
            compilerConfig.refreshCompilerConfig();
        } else {
            DefaultTreeModel model = new DefaultTreeModel(rootNode);
            projectDirectoryTree.setModel(model);
        }
        // No project is selected at startup, so the ten project controls start disabled until a
        // selection enables them.
        if (projectDirectory == null) {
            jButton1.setEnabled(false);
            jButton2.setEnabled(false);
            jButton3.setEnabled(false);
            jButton4.setEnabled(false);
            jMenuItem1.setEnabled(false);
            jMenuItem2.setEnabled(false);
            jMenuItem3.setEnabled(false);
            jMenuItem4.setEnabled(false);
            jMenuItem7.setEnabled(false);
            jMenuItem8.setEnabled(false);
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JPopupMenu bProjectPopupMenu;
    /**
     * Hosts the HtmlConsole that the constructor installs as its viewport.
     */
    private javax.swing.JScrollPane consoleScrollPane;
    /**
     * Generate buttons: 1 is Java, 2 is C#, 3 is JavaScript and 4 is TypeScript.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;
    private javax.swing.JMenuItem jMenuItem6;
    private javax.swing.JMenuItem jMenuItem7;
    private javax.swing.JMenuItem jMenuItem8;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private java.awt.Label label1;
    private javax.swing.JMenuBar menuBar;
    /**
     * Tree of projects and their files; RefreshProjectBrowser replaces its model and mouse
     * listener.
     */
    private javax.swing.JTree projectDirectoryTree;
    /**
     * Holds the recent project names; choosing one selects that project through its item listener.
     */
    private javax.swing.JComboBox recentProjectsComboBox;

    /**
     * Creates the components, wires each listener to a handler method of this class and lays the
     * window out. Several wired handlers have empty bodies; the working ones are the combo box
     * item listener, the four buttons and the mouse presses on menu items 1 to 8 except 5's
     * release.
     */
    private void initComponents() {

        bProjectPopupMenu = new javax.swing.JPopupMenu();
        label1 = new java.awt.Label();
        recentProjectsComboBox = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        projectDirectoryTree = new javax.swing.JTree();
        consoleScrollPane = new javax.swing.JScrollPane();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItem2 = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItem7 = new javax.swing.JMenuItem();
        jMenuItem8 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItem4 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItem5 = new javax.swing.JMenuItem();
        jMenuItem6 = new javax.swing.JMenuItem();

        bProjectPopupMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                bProjectPopupMenuMousePressed(evt);
            }
        });

        // Closing the window exits the JVM, which also ends generation or graph threads still
        // running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("BKPI B language compiler");

        label1.setText("Selected project");

        // Of the combo box listeners, only the item listener leads to a handler that does work.
        recentProjectsComboBox.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                recentProjectsComboBoxPopupMenuWillBecomeVisible(evt);
            }
        });
        // Selecting a recent project loads it exactly as the tree's Select item does.
        recentProjectsComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                recentProjectsComboBoxItemStateChanged(evt);
            }
        });
        recentProjectsComboBox.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }

            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                recentProjectsComboBoxInputMethodTextChanged(evt);
            }
        });
        recentProjectsComboBox.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                recentProjectsComboBoxPropertyChange(evt);
            }
        });

        jScrollPane1.setViewportView(projectDirectoryTree);

        // The tree's scroll pane asks for 600 by 600 and will not shrink below 350 by 100.
        jScrollPane1.setMinimumSize(new java.awt.Dimension(350, 100));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(600, 600));

        jButton1.setText("Generate Java Code");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Generate C# code");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Generate JavaScript code");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Generate TypeScript code");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jMenu1.setText("Project");

        // Menu structure: Project holds Compiled implementations, a Software development submenu
        // with Excluded words, Modification policy and Access policy, then Dependence graph and
        // Configure; Compiler holds Change projects directory and Settings.
        jMenuItem1.setText("Compiled implementations ...");
        jMenuItem1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem1MousePressed(evt);
            }
        });
        jMenuItem1.addHierarchyListener(new java.awt.event.HierarchyListener() {
            public void hierarchyChanged(java.awt.event.HierarchyEvent evt) {
                jMenuItem1HierarchyChanged(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenu2.setText("Software developement");

        jMenuItem2.setText("Excluded words ...");
        jMenuItem2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem2MousePressed(evt);
            }
        });
        jMenu2.add(jMenuItem2);
        jMenu2.add(jSeparator1);

        jMenuItem7.setText("Modification policy ...");
        jMenuItem7.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem7MousePressed(evt);
            }
        });
        jMenuItem7.addMenuKeyListener(new javax.swing.event.MenuKeyListener() {
            public void menuKeyPressed(javax.swing.event.MenuKeyEvent evt) {
                jMenuItem7MenuKeyPressed(evt);
            }

            public void menuKeyReleased(javax.swing.event.MenuKeyEvent evt) {
            }

            public void menuKeyTyped(javax.swing.event.MenuKeyEvent evt) {
            }
        });
        jMenu2.add(jMenuItem7);

        jMenuItem8.setText("Access policy ...");
        jMenuItem8.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem8MousePressed(evt);
            }
        });
        jMenu2.add(jMenuItem8);

        jMenu1.add(jMenu2);

        jMenuItem3.setText("Dependence graph");
        jMenuItem3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem3MousePressed(evt);
            }
        });
        jMenu1.add(jMenuItem3);
        jMenu1.add(jSeparator2);

        jMenuItem4.setText("Configure ...");
        jMenuItem4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem4MousePressed(evt);
            }
        });
        jMenu1.add(jMenuItem4);

        menuBar.add(jMenu1);

        jMenu3.setText("Compiler");

        // The Compiler menu items stay enabled without a project, since they do not depend on one.
        jMenuItem5.setText("Change projects directory ...");
        jMenuItem5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem5MousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jMenuItem5MouseReleased(evt);
            }
        });
        jMenu3.add(jMenuItem5);

        jMenuItem6.setText("Settings ...");
        jMenuItem6.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem6MousePressed(evt);
            }
        });
        jMenu3.add(jMenuItem6);

        menuBar.add(jMenu3);

        setJMenuBar(menuBar);

        // Horizontal layout: a left column with the button row above the console, and a right
        // column with the label, the recent-projects combo box and the tree.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jButton1)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jButton2)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jButton3)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jButton4)
                                )
                                .addComponent(consoleScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
                        )
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(label1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(recentProjectsComboBox, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE))
                        )
                        .addContainerGap()
                )
        );
        // Vertical layout: the label, combo box and tree stack on the right while the buttons sit
        // above the console on the left, both columns growing with the window.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(label1, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(2, 2, 2)
                                        .addComponent(recentProjectsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
                                )
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jButton1)
                                                .addComponent(jButton2)
                                                .addComponent(jButton3)
                                                .addComponent(jButton4))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(consoleScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                                )
                        )
                        .addContainerGap()
                )
        );

        // Sizes the frame to the preferred sizes of its content.
        pack();
    }

    /**
     * Generates C# for the selected project from the window's loaded managers. The button is
     * enabled only while a project is selected, which keeps projectDirectory non-null here.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        parseProjectAsynchronously("Csharp", projectDirectory, compiledImplementationManager.AllMachineImplementationPairs("Csharp"), excludedWordsManager.getExcludedWords("Csharp"), IMPM.getModificationPolicyManager().getLanguageModificationPolicy("Csharp"), IAPM.getAccessPolicyManager().getAccessPolicy("Csharp"));
    }

    /**
     * The settings are reloaded from disk before the window is shown.
     */
    private void jMenuItem6MousePressed(java.awt.event.MouseEvent evt) {
        compilerConfig.refreshCompilerConfig();
        compilerConfig.setVisible(true);
    }

    /**
     * The enabled check keeps a press on the disabled item from drawing a graph while no project
     * is selected.
     */
    private void jMenuItem3MousePressed(java.awt.event.MouseEvent evt) {
        if (!jMenuItem3.isEnabled()) {
            return;
        }
        showGraphAsynchronously();
    }

    private void jMenuItem5MouseReleased(java.awt.event.MouseEvent evt) {
    }

    /**
     * Shows the project settings window, which was pointed at the project's configuration file on
     * selection.
     */
    private void jMenuItem4MousePressed(java.awt.event.MouseEvent evt) {
        if (!jMenuItem4.isEnabled()) {
            return;
        }
        projectconf.setVisible(true);
    }

    /**
     * Shows the access policy window, which holds the manager loaded for the selected project.
     */
    private void jMenuItem8MousePressed(java.awt.event.MouseEvent evt) {
        if (!jMenuItem8.isEnabled()) {
            return;
        }
        IAPM.setVisible(true);
    }

    /**
     * Shows the modification policy window for the selected project.
     */
    private void jMenuItem7MousePressed(java.awt.event.MouseEvent evt) {
        if (!jMenuItem7.isEnabled()) {
            return;
        }
        IMPM.setVisible(true);
    }

    private void jMenuItem7MenuKeyPressed(javax.swing.event.MenuKeyEvent evt) {
    }

    /**
     * Shows the compiled implementations window for the selected project.
     */
    private void jMenuItem1MousePressed(java.awt.event.MouseEvent evt) {
        if (!jMenuItem1.isEnabled()) {
            return;
        }
        ICIM.setVisible(true);
    }

    private void jMenuItem1HierarchyChanged(java.awt.event.HierarchyEvent evt) {
    }

    private void recentProjectsComboBoxPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
    }

    /**
     * Shows the excluded words window for the selected project.
     */
    private void jMenuItem2MousePressed(java.awt.event.MouseEvent evt) {
        if (!jMenuItem2.isEnabled()) {
            return;
        }
        IEWM.setVisible(true);
    }

    private void recentProjectsComboBoxInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
    }

    /**
     * Lets the user pick a new projects directory, clears the selection and the recent list,
     * refreshes the tree, and optionally stores the directory as the default in config.ini.
     */
    private void jMenuItem5MousePressed(java.awt.event.MouseEvent evt) {
        JFileChooser projectsDirSelector = new JFileChooser();
        projectsDirSelector.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        int returnVal = projectsDirSelector.showDialog(null, "Select projects directory");
        if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            System.out.println(projectsDirSelector.getSelectedFile());
            projectsDirectory = projectsDirSelector.getSelectedFile();
            projectDirectory = null;
            // Recent names are relative to the old projects directory, so the list starts empty.
            recentProjectsList = new LinkedList<String>();
            selectedProject = null;
            RefreshRecentProjectsComboBox();
            // With the combo box now empty its selection is null, so the handler's null branch
            // disables the project controls; the handler never reads its event argument.
            recentProjectsComboBoxItemStateChanged(null);
            RefreshProjectBrowser();
            // Storing the default is optional; declining keeps the new directory for this session
            // only.
            if (JOptionPane.showOptionDialog(this, "Would you like to make the selected directory the default projects directory?\n The default projects directory can be changed in the Compiler\\Settings menu.", "Default projects directory", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION) {
                // The file is read first and only the projects directory is changed before it is
                // written back.
                CompilerConfigurationFileReader userConfig = new CompilerConfigurationFileReader();
                // The compiler configuration, the same file the constructor reads.
                File configurationFile = new File("config.ini");
                userConfig.ReadConfigurationFile(configurationFile);
                userConfig.setDefaultBprojectsDirectory(projectsDirSelector.getSelectedFile().getAbsolutePath());
                userConfig.WriteConfigurationFile(configurationFile);
                // The settings window is refreshed so it shows the directory just written.
                compilerConfig.refreshCompilerConfig();
            }
        }
    }

    /**
     * Selects the project named by the combo box, running the same loading as the tree's Select
     * item, or deselects when the combo box has no selection. projectsDirectory must be set, since
     * the path is built from it.
     */
    private void recentProjectsComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        if (recentProjectsComboBox.getSelectedItem() != null) {
            // The combo box entry is a project name, resolved against the current projects
            // directory.
            projectDirectory = new File(projectsDirectory.getAbsolutePath() + "/" + recentProjectsComboBox.getSelectedItem().toString());
            selectedProject = recentProjectsComboBox.getSelectedItem().toString();
            projectconf.setConfigurationFile(new File(projectDirectory.getAbsolutePath() + "/" + configFileName));
            projectconf.refreshProjectConfig();
            jButton1.setEnabled(true);
            jButton2.setEnabled(true);
            jButton3.setEnabled(true);
            jButton4.setEnabled(true);
            jMenuItem1.setEnabled(true);
            jMenuItem2.setEnabled(true);
            jMenuItem3.setEnabled(true);
            jMenuItem4.setEnabled(true);
            jMenuItem7.setEnabled(true);
            jMenuItem8.setEnabled(true);
            // Same loading chain as the popup Select item: every manager ends as a fresh instance,
            // filled from its file only when the configuration names it, it exists and its check
            // passes.
            if ((new File(projectDirectory.getAbsolutePath() + "/" + configFileName)).exists()) {
                ProjectConfigurationFileReader projectConfig = new ProjectConfigurationFileReader();
                if (projectConfig.ReadConfigurationFile(new File(projectDirectory.getAbsolutePath() + "/" + configFileName))) {
                    if (projectConfig.getModificationPolicy().length() > 0) {
                        if ((new File(projectConfig.getModificationPolicy())).exists()) {
                            // The check runs on the old instance; the file is read into a new one.
                            if (modificationPolicyManager.CheckMachineDuplicationError(new File(projectConfig.getModificationPolicy()))) {
                                modificationPolicyManager = new ModificationPolicyManager();
                                modificationPolicyManager.ReadModificationPolicy(new File(projectConfig.getModificationPolicy()));
                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                            } else {
                                logger.debug("\nWrong modification policy definition file\n");
                                modificationPolicyManager = new ModificationPolicyManager();
                                IMPM.setModificationPolicyManager(modificationPolicyManager);
                            }
                        } else {
                            logger.debug("\nFile containing modification policy definition does not exist file\n");
                            modificationPolicyManager = new ModificationPolicyManager();
                            IMPM.setModificationPolicyManager(modificationPolicyManager);
                        }
                    } else {
                        modificationPolicyManager = new ModificationPolicyManager();
                        IMPM.setModificationPolicyManager(modificationPolicyManager);
                    }
                    if (projectConfig.getAccessPolicy().length() > 0) {
                        if ((new File(projectConfig.getAccessPolicy())).exists()) {
                            // The access policy is checked before it is reloaded into a new
                            // manager.
                            if (accessPolicyManager.CheckMachineDuplicationError(new File(projectConfig.getAccessPolicy()))) {
                                accessPolicyManager = new AccessPolicyManager();
                                accessPolicyManager.ReadAccessPolicy(new File(projectConfig.getAccessPolicy()));
                                IAPM.setAccessPolicy(accessPolicyManager);
                            } else {
                                logger.debug("\nWrong access policy definition file\n");
                                accessPolicyManager = new AccessPolicyManager();
                                IAPM.setAccessPolicy(accessPolicyManager);
                            }
                        } else {
                            logger.debug("\nFile containing access policy definition does not exist file\n");
                            accessPolicyManager = new AccessPolicyManager();
                            IAPM.setAccessPolicy(accessPolicyManager);
                        }
                    } else {
                        accessPolicyManager = new AccessPolicyManager();
                        IAPM.setAccessPolicy(accessPolicyManager);
                    }
                    if (projectConfig.getCompiledImplementations().length() > 0) {
                        if ((new File(projectConfig.getCompiledImplementations())).exists()) {
                            // The compiled implementations are checked before they are reloaded
                            // into a new manager.
                            if (compiledImplementationManager.CheckMIPairDuplicationError(new File(projectConfig.getCompiledImplementations()))) {
                                compiledImplementationManager = new CompiledImplementationManager();
                                compiledImplementationManager.ReadMIPairDefinition(new File(projectConfig.getCompiledImplementations()));
                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                            } else {
                                logger.debug("Wrong compiled implementations definition file");
                                compiledImplementationManager = new CompiledImplementationManager();
                                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                            }
                        } else {
                            logger.debug("\nFile containing compiled implementations definition does not exist\n");
                            compiledImplementationManager = new CompiledImplementationManager();
                            ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                        }
                    } else {
                        compiledImplementationManager = new CompiledImplementationManager();
                        ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                    }
                    if (projectConfig.getExcludedWords().length() > 0) {
                        if ((new File(projectConfig.getExcludedWords())).exists()) {
                            // The excluded words are checked; IEWM gets the file only when they
                            // pass.
                            if (excludedWordsManager.checkExcludedWordsDefinition(new File(projectConfig.getExcludedWords()))) {
                                excludedWordsManager = new ExcludedWordsManager();
                                excludedWordsManager.ReadExcludedWords(new File(projectConfig.getExcludedWords()));
                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                IEWM.SetExcludedWordsFile(new File(projectConfig.getExcludedWords()));
                            } else {
                                logger.debug("\nWrong excluded words definition file\n");
                                excludedWordsManager = new ExcludedWordsManager();
                                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                                IEWM.SetExcludedWordsFile(null);
                            }
                        } else {
                            logger.debug("\nFile containing excluded words definition does not exist\n");
                            excludedWordsManager = new ExcludedWordsManager();
                            IEWM.SetExcludedWordsmanager(excludedWordsManager);
                            IEWM.SetExcludedWordsFile(null);
                        }
                    } else {
                        excludedWordsManager = new ExcludedWordsManager();
                        IEWM.SetExcludedWordsmanager(excludedWordsManager);
                        IEWM.SetExcludedWordsFile(null);
                    }
                } else {
                    // An unreadable project configuration resets every manager.
                    logger.debug("\nWrong configuration file definition\n");
                    excludedWordsManager = new ExcludedWordsManager();
                    IEWM.SetExcludedWordsmanager(excludedWordsManager);
                    IEWM.SetExcludedWordsFile(null);
                    compiledImplementationManager = new CompiledImplementationManager();
                    ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                    accessPolicyManager = new AccessPolicyManager();
                    IAPM.setAccessPolicy(accessPolicyManager);
                    modificationPolicyManager = new ModificationPolicyManager();
                    IMPM.setModificationPolicyManager(modificationPolicyManager);
                }

            } else {
                // A project without a configuration file gets fresh managers.
                excludedWordsManager = new ExcludedWordsManager();
                IEWM.SetExcludedWordsmanager(excludedWordsManager);
                IEWM.SetExcludedWordsFile(null);
                compiledImplementationManager = new CompiledImplementationManager();
                ICIM.setCompiledImplementationsManager(compiledImplementationManager);
                accessPolicyManager = new AccessPolicyManager();
                IAPM.setAccessPolicy(accessPolicyManager);
                modificationPolicyManager = new ModificationPolicyManager();
                IMPM.setModificationPolicyManager(modificationPolicyManager);
            }

        } else {
            // No selection: the project controls are disabled and the selection fields cleared, as
            // Deselect does.
            projectDirectory = null;
            selectedProject = null;
            jButton1.setEnabled(false);
            jButton2.setEnabled(false);
            jButton3.setEnabled(false);
            jButton4.setEnabled(false);
            jMenuItem1.setEnabled(false);
            jMenuItem2.setEnabled(false);
            jMenuItem3.setEnabled(false);
            jMenuItem4.setEnabled(false);
            jMenuItem7.setEnabled(false);
            jMenuItem8.setEnabled(false);

        }
    }

    private void recentProjectsComboBoxPropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    private void bProjectPopupMenuMousePressed(java.awt.event.MouseEvent evt) {
    }

    /**
     * Generates Java for the selected project from the window's managers; enabled only while a
     * project is selected.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        parseProjectAsynchronously("Java", projectDirectory, compiledImplementationManager.AllMachineImplementationPairs("Java"), excludedWordsManager.getExcludedWords("Java"), IMPM.getModificationPolicyManager().getLanguageModificationPolicy("Java"), IAPM.getAccessPolicyManager().getAccessPolicy("Java"));
    }

    /**
     * Generates JavaScript for the selected project from the window's managers.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        parseProjectAsynchronously("JavaScript", projectDirectory, compiledImplementationManager.AllMachineImplementationPairs("JavaScript"), excludedWordsManager.getExcludedWords("JavaScript"), IMPM.getModificationPolicyManager().getLanguageModificationPolicy("JavaScript"), IAPM.getAccessPolicyManager().getAccessPolicy("JavaScript"));
    }

    /**
     * Generates TypeScript for the selected project from the window's managers.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        parseProjectAsynchronously("TypeScript", projectDirectory, compiledImplementationManager.AllMachineImplementationPairs("TypeScript"), excludedWordsManager.getExcludedWords("TypeScript"), IMPM.getModificationPolicyManager().getLanguageModificationPolicy("TypeScript"), IAPM.getAccessPolicyManager().getAccessPolicy("TypeScript"));
    }

    /**
     * Configures logging, sets the Nimbus look and feel and opens the window on the event dispatch
     * thread.
     */
    public static void main(String args[]) {
        PropertyConfigurator.configure("log4j.properties");
        try {
            // If Nimbus cannot be loaded the error is logged and Swing's default look and feel
            // stays in effect.
            javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception e) {
            logger.log(Level.ERROR, null, e);
        }
        // The window is built and shown on the event dispatch thread, as Swing requires for
        // component creation.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainWindow().setVisible(true);
            }
        });
    }
}
