/*
 * Hosts a Swing window that works on a project folder of .mch, .ref and .imp files, picked from a
 * combo box whose path history is saved one per line in the file "recent". Generate Code parses
 * the folder twice and writes Java code to its "java" subfolder and C# code to its "c#" subfolder,
 * and Compile Code compiles that Java into "java/class" against the library jar. Run starts the
 * compiled program, copies its output into the HTML console and feeds the input field to its
 * standard input. Show Graph draws the parsed project with Graphviz. The handlers share state: the
 * parsed model, the java and class folders set on selection, the running program's input stream,
 * and the manager dialogs that formWindowOpened creates and that parseProject and the menus need.
 */
package sk.torvevel.bkpi.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

import sk.torvevel.bkpi.complexGui.InterfaceAccessPolicyManager;
import sk.torvevel.bkpi.complexGui.InterfaceManagerGui;
import sk.torvevel.bkpi.complexGui.InterfaceModificationPolicyManager;
import sk.torvevel.bkpi.extensions.CompiledImplementationManager;
import sk.torvevel.bkpi.extensions.ExcludedWordsManager;
import sk.torvevel.bkpi.generator.CsGenerator;
import sk.torvevel.bkpi.generator.JavaCodeGenerationException;
import sk.torvevel.bkpi.generator.JavaGenerator;
import sk.torvevel.bkpi.logging.Logger;
import sk.torvevel.bkpi.model.Module;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.parser.ProjectParseException;
import sk.torvevel.bkpi.parser.ProjectParser;

public class SimpleGui extends javax.swing.JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Read once when the class loads; openFile compares it with exactly "Linux", so any other
     * value, such as "Mac OS X", gets notepad.
     */
    private static String OS = System.getProperty("os.name");

    public static final String NO_PROJECT_ERROR_MESSAGE = "No project selected!";
    public static final String NO_JAVAC_ERROR_MESSAGE = "Can't find Java compiler!";
    public static final String NO_JAVA_CODE_ERROR_MESSAGE = "No generated Java code, use Generate Code first!";
    public static final String NO_GRAPHVIZ_ERROR_MESSAGE = "Graphviz library not installed!";
    /**
     * Resolved against the working directory and handed to GraphvizVisualization as the template
     * for every graph.
     */
    public static final File GRAPH_TEMPLATE = new File("freemarker.template");
    /**
     * Relative name, so the history is kept in the working directory; entries are written most
     * recent first because every selection is moved to index 0 before saving.
     */
    public static final String RECENT_FILE = "recent";

    static {
        // Static initializers run in source order, so logging is configured here before the logger
        // field below is created.
        Logger.configure("log4j.properties");
    }

    private static org.apache.log4j.Logger logger = Logger.getLogger(SimpleGui.class);

    /**
     * Backs the combo box, since recentDirectories wraps this vector; index 0 holds the most
     * recently chosen folder.
     */
    private Vector<String> recentProjects;
    private HtmlConsole console;
    /**
     * Null means the current selection has not been parsed yet; projectSelected resets it,
     * parseProject fills it and showGraph parses on demand when it is null.
     */
    private Project bProject;
    /**
     * Set only by projectSelected when the chosen folder exists; compileToJava and execute read
     * these two, so they keep pointing at the last existing folder otherwise.
     */
    private File javaDir;
    private File classDir;
    /**
     * Relative to the working directory; the same jar is on the class path both when compiling and
     * when running the program.
     */
    private File libraryJar = new File("BasicMachines/BKpiBasic.jar");
    /**
     * Written by the run thread when the program starts and set back to null when its output ends;
     * inputEntered sends text only while it is non-null.
     */
    private OutputStream stdin;

    /**
     * One shared instance: formWindowOpened hands it to the interactive dialog and parseProject
     * reads it per language, so changes made in the dialog apply to the next parse.
     */
    private CompiledImplementationManager compiledImplementationsManager = new CompiledImplementationManager();

    /**
     * These manager fields are assigned in formWindowOpened, not in the constructor, so they stay
     * null until the window has opened.
     */
    InterfaceManagerGui interface_manager_gui;
    InteractiveManagerGui interactive_manager_gui;
    InteractiveCompiledImplementationsManager ICIM;
    ExcludedWordsManager EWM;
    private InterfaceModificationPolicyManager IMPM;
    private InterfaceAccessPolicyManager IAPM;

    /**
     * The history must be loaded before initComponents, which builds the combo model from it, and
     * the console can only be placed after initComponents has created its scroll pane.
     */
    public SimpleGui() {
        loadRecentProjectsList();
        initComponents();
        
        console = new HtmlConsole();
        consoleScrollPane.setViewportView(console);

        // Applies whatever folder the combo box starts on, so the file list and the java and class
        // folders match the first history entry.
        projectSelected(null);

        HtmlConsoleAppender.htmlConsole = console;

        // Only ACTIVATED events (clicks) open the link; hover events pass through, and the URL
        // string goes to openFile after being printed.
        console.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event) {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    System.out.println(event.getURL());
                    openFile(event.getURL().toString());
                }
            }
        });
    }

    /**
     * Starts the platform text editor on the file without waiting for it. The path is passed as
     * one argument, so a path containing spaces reaches the editor whole.
     */
    private void openFile(String file) {
        try {
            String cmd = OS.equals("Linux") ? "gedit" : "notepad";
            Runtime.getRuntime().exec(new String[] { cmd, file });
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new model each time over the same vector; a DefaultComboBoxModel built from a
     * non-empty vector selects its first element, which is the newest path.
     */
    public ComboBoxModel recentDirectories() {
        return new DefaultComboBoxModel(recentProjects);
    }

    /**
     * Each line of the file becomes one entry in file order, blank lines included; a missing file
     * gives an empty history.
     */
    private void loadRecentProjectsList() {
        File recent = new File(RECENT_FILE);
        if (recent.exists()) {

            try {
                FileReader fis = new FileReader(recent);
                BufferedReader ois = new BufferedReader(fis);
                recentProjects = new Vector<String>();
                for (String line = ois.readLine(); line != null; line = ois.readLine()) {
                    recentProjects.add(line);
                }

            } catch (FileNotFoundException e) {
                logger.log(Level.ERROR, null, e);
            } catch (IOException e) {
                logger.log(Level.ERROR, null, e);
            }
        } else {
            recentProjects = new Vector<String>();
        }
    }

    /**
     * Rewrites the whole file from the vector, one path per line; FileWriter truncates the old
     * contents, so removed entries disappear.
     */
    private void saveRecentProjectsList() {
        File recent = new File(RECENT_FILE);
        if (!recent.exists()) {
            try {
                recent.createNewFile();
            } catch (IOException e) {
                logger.log(Level.ERROR, null, e);
            }
        }
        OutputStreamWriter fos = null;
        try {
            fos = new FileWriter(recent);

            PrintWriter pw = new PrintWriter(fos);

            for (String f : recentProjects) {
                pw.println(f);
            }
            // Pushes the PrintWriter's text into the FileWriter before the finally block closes
            // it.
            pw.flush();
        } catch (IOException e) {
            logger.log(Level.ERROR, null, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.log(Level.ERROR, null, e);
                }
            }
        }
    }

    /**
     * Wraps each file in a FileItem so the list shows just the name while keeping the full path
     * for opening.
     */
    private ListModel model(File folder) {
        DefaultListModel model = new DefaultListModel();
        for (File f : collectProjectFiles(folder)) {
            model.addElement(new FileItem(f));
        }
        return model;
    }

    private List<File> collectProjectFiles(File folder) {
        List<File> files = new ArrayList<File>();
        listDirectory(folder, files);
        return files;
    }

    /**
     * Looks only at the folder's direct children and matches the endings case-sensitively: "a.mch"
     * is listed, "a.MCH" and "sub/b.mch" are not. Order is whatever listFiles returns.
     */
    private void listDirectory(File folder, List<File> files) {
        for (File f : folder.listFiles()) {
            if (!f.isDirectory() && (f.getName().endsWith(".mch") || f.getName().endsWith(".ref") || f.getName().endsWith(".imp"))) {
                files.add(f);
            }
        }
    }

    /**
     * The selected combo item's string is taken as the folder path; existence is not checked here.
     */
    private File projectFolder() {
        if (jComboBox1.getSelectedItem() == null) {
            return null;
        } else {
            return new File(jComboBox1.getSelectedItem().toString());
        }
    }    

    /**
     * Parses the selected folder with the library machines under "BasicMachines/MCH" and the Java
     * implementation pairs, and configures a Java generator for bDir/java. It then parses again
     * with the C# pairs and configures a C# generator for bDir/c#, and finally runs both
     * generators. A parse or generation exception is logged and ends the method early. EWM, IMPM
     * and IAPM must already exist, which holds only after formWindowOpened.
     */
    private void parseProject() {

        File bDir = projectFolder();

        if (bDir == null) {
            showError(NO_PROJECT_ERROR_MESSAGE);
            return;
        }
        // Start time in milliseconds; the difference printed near the end is the total parse and
        // generate time, e.g. 1200 and 1450 print 250.
        long t = System.currentTimeMillis();
        StringWriter errorWriter = new StringWriter();

        ProjectParser parser = new ProjectParser(bDir);
        try {
            
            parser.setLibraries("BasicMachines/MCH");
            bProject = parser.parseProject(compiledImplementationsManager.AllMachineImplementationPairs("Java"));
            
        }
        
        catch (ProjectParseException e) {
            logger.error("Error in parsing file:");
            logger.error(e.getSource());
            logger.error(e.getMessage());
            e.printStackTrace();
            return;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        }

        // Same subfolder that projectSelected names javaDir, which is where compileToJava later
        // looks for sources.
        File generateTo = new File(bDir, "java");
        JavaGenerator generator = new JavaGenerator(bProject, generateTo);
           generator.resetJavaExcludedWords();
           // "Java" here and "Csharp" below are the same language keys that formWindowOpened
           // registers with EWM.
           generator.setJavaExcludedWords(EWM.getExcludedWords("Java"));
           generator.setModificationPolicy(IMPM.getModificationPolicyManager().getLanguageModificationPolicy("Java"));
           generator.setAccessPolicy(IAPM.getAccessPolicyManager().getAccessPolicy("Java"));
        try {
            // The same parser and library folder are used again, now with the C# implementation
            // pairs; its result replaces bProject, so showGraph and the module dump below see this
            // second parse.
            parser.setLibraries("BasicMachines/MCH");
            bProject = parser.parseProject(compiledImplementationsManager.AllMachineImplementationPairs("Csharp"));
        } catch (ProjectParseException e) {
            logger.error("Error in parsing file:");
            logger.error(e.getSource());
            logger.error(e.getMessage());
            e.printStackTrace();
            return;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        }

        File generateTo2 = new File(bDir, "c#");
        CsGenerator generator2 = new CsGenerator(bProject, generateTo2);
        
         generator2.ResetCsExcludedWords();
         generator2.setCsExcludedWords(EWM.getExcludedWords("Csharp"));
         generator2.setModificationPolicy(IMPM.getModificationPolicyManager().getLanguageModificationPolicy("Csharp"));
         generator2.setAccessPolicy(IAPM.getAccessPolicyManager().getAccessPolicy("Csharp"));
        logger.info("\nGenerating Java Code ...");
        // Both generators write into one errorWriter; if Java generation throws
        // JavaCodeGenerationException, C# generation is skipped.
        try {
            generator.generateJavaCode(errorWriter);
            generator2.generateCsCode(errorWriter);
             } catch (JavaCodeGenerationException e) {
            logger.error("Error in generating java code for module: " + e.getSource());
            logger.error(e.getMessage());
            e.printStackTrace();
            return;
        }

        long s = System.currentTimeMillis();
        System.out.println(s-t);
        // Prints each module's machine, refinements and implementation to standard output.
        for(Module m : bProject.modules()){
        System.out.println(m.machine()+ " " +m.refinements()+ " " + m.implementation());
        }
    }

    /**
     * Runs the parse on a new thread so the event thread stays free; each click starts its own
     * thread.
     */
    private void parseProjectAsynchronously() {
        Runnable run = new Runnable() {
            public void run() {
                parseProject();
            }
        };

        new Thread(run).start();
    }

    /**
     * Same pattern as parseProjectAsynchronously, so a graph that first needs a parse does not
     * block the window.
     */
    private void showGraphAsynchronously() {
        Runnable run = new Runnable() {
            public void run() {
                showGraph();
            }
        };

        new Thread(run).start();
    }

    /**
     * Checks the folder and probes Graphviz, parses on demand if needed, writes graph.png into the
     * project folder from the template, loads it and graph_legend.png into image panels, stacks
     * the legend above the graph and shows both in a new dialog.
     */
    private void showGraph() {
        if (projectFolder() == null) {
            showError(NO_PROJECT_ERROR_MESSAGE);
            return;
        }

        try {
            // Runs Graphviz's version command and waits for it; a nonzero exit code or a failure
            // to start it both lead to the error dialog.
            Process process = Runtime.getRuntime().exec("dot -V");
            if (process.waitFor() != 0) {
                showError(NO_GRAPHVIZ_ERROR_MESSAGE);
            }
        } catch (Exception e) {
            showError(NO_GRAPHVIZ_ERROR_MESSAGE);
        }

        File generateTo = new File(projectFolder(), "graph.png");

        // Parses only when no model is cached; if that parse fails it has already logged why and
        // bProject stays null, so the method stops quietly.
        if (bProject == null) {
            parseProject();
            if (bProject == null) {
                return;
            }
        }

        GraphvizVisualization vis = new GraphvizVisualization(bProject, GRAPH_TEMPLATE, generateTo);
        ImagePanel imagePanel = null;
        ImagePanel legendImagePanel = null;
        try {
            vis.generateGraph();

            imagePanel = new ImagePanel(new File(projectFolder(), "graph.png"));
            // The legend image is looked up by a relative name, so it comes from the working
            // directory, not the project folder.
            legendImagePanel = new ImagePanel("graph_legend.png");

        } catch (Exception e) {
            // A failure here is only logged, and no window is shown.
            logger.log(Level.ERROR, "error during generating graph: " + e.getMessage());
            return;
        }

        imagePanel.setBackground(Color.white);

        legendImagePanel.setOpaque(false);
        legendImagePanel.setBackground(new Color(0, 0, 0, 0));

        // Fixes the legend panel's size at its preferred size, which the GridBag row below keeps
        // since that cell uses fill NONE.
        legendImagePanel.setSize(legendImagePanel.getPreferredSize());

        imagePanel.add(legendImagePanel);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBackground(Color.white);
        // One column with weightx 1: row 0 holds the legend at its own size, anchored west; row 1
        // holds the graph stretched horizontally, and weighty 1 gives it all spare height,
        // anchored north.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.gridx = 0;

        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(legendImagePanel, c);

        c.gridy = 1;

        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 1;
        panel.add(imagePanel, c);

        // The scroll pane is moved into the new dialog each time, so a later call builds a fresh
        // dialog around it; the dialog is sized by pack and placed at screen point (6, 30).
        jScrollPane3.setViewportView(panel);

        JDialog dialog = new JDialog(this, "Project Graph");
        dialog.add(jScrollPane3, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocation(6, 30);
        dialog.setVisible(true);
    }

    /**
     * Blocks the calling thread until the user closes the dialog.
     */
    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs on the event thread. It needs javaDir to be an existing directory, which means Generate
     * Code has run for this folder. It compiles every .java file directly inside javaDir, not in
     * subfolders, writing classes to classDir with the library jar as the class path, and then
     * reports each diagnostic through the logger.
     */
    private void compileToJava() {
        console.clear();

        File bDir = projectFolder();

        if (bDir == null) {
            showError(NO_PROJECT_ERROR_MESSAGE);
            return;
        }
        System.out.println(bDir);
        
        if (javaDir == null || !javaDir.isDirectory()) {
            showError(NO_JAVA_CODE_ERROR_MESSAGE);
            return;
        }
        // mkdir makes one level only, which is enough because javaDir was just confirmed as a
        // directory.
        if (!classDir.exists()) {
            classDir.mkdir();
        }

        // Returns null when the running Java installation has no compiler, such as a runtime-only
        // install.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            showError(NO_JAVAC_ERROR_MESSAGE);
            return;
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
        try {
            // If setting a location fails, the error is logged and compilation still runs with the
            // file manager's default locations.
            fileManager.setLocation(StandardLocation.CLASS_OUTPUT, Collections.singleton(classDir));
            fileManager.setLocation(StandardLocation.CLASS_PATH, Collections.singleton(libraryJar));
        } catch (IOException e) {
            logger.log(Level.ERROR, null, e);
        }

        // The null arguments mean extra compiler output goes to System.err, with no options and no
        // classes for annotation processing.
        JavaCompiler.CompilationTask task = compiler.getTask(
                null, fileManager, diagnostics, null, null,
                fileManager.getJavaFileObjects(
                    javaDir.listFiles(new FileFilter() {
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(".java");
                        }
                    })
                ));

        // Blocks until compilation finishes; success is judged from the collected diagnostics
        // below rather than from this call's return value.
        task.call();
        try {
            fileManager.close();
        } catch (IOException ignored) {
        }

        // only diagnostics with a line number count as compilation errors
        boolean successful = true;

        for (Diagnostic diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getLineNumber() != -1) {
                String message = String.format("Error on line %d in %s%n", diagnostic.getLineNumber(), diagnostic.getMessage(Locale.ENGLISH));
                logger.error(new File(diagnostic.getSource().toString()));
                logger.error(message);
                successful = false;
            } else {
                logger.info(diagnostic.getMessage(Locale.ENGLISH));
            }
        }

        if (successful) {
            logger.info("Compilation Successful");
        }
    }

    /**
     * Needs a selected folder and classes already compiled into classDir. The program runs on a
     * new thread; its standard output is copied to the console, its standard error goes to the
     * error log, and its input stream is kept in stdin for inputEntered.
     */
    private void execute() {
        if(projectFolder() == null) {
            showError(NO_PROJECT_ERROR_MESSAGE);
            return;
        }
        
        console.clear();
        logger.debug("Starting program ...");
        logger.info("");

        Runnable run = new Runnable() {
            public void run() {
                try {
                    // The class path uses the platform's separator, and each argument is passed
                    // whole, so a space in either path does not split the command.
                    String[] command = { "java", "-cp", classDir.getAbsolutePath() + File.pathSeparator + libraryJar.getAbsolutePath(), "MainClass" };
                    // Prints the command to standard output with its parts joined by spaces, for
                    // inspection only.
                    System.out.println(String.join(" ", command));
                    Process process = Runtime.getRuntime().exec(command);
                    stdin = process.getOutputStream();

                    BufferedReader programOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    BufferedReader programErrorOutput = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                    int c;
                    // Copies one character at a time, so output without a trailing newline, such
                    // as a prompt, shows up before the line ends.
                    while((c = programOutput.read()) != -1) {
                        console.write("" + (char)c);
                    }

                    String line;
                    // Standard error is read only after standard output has reached its end, so
                    // error lines appear after all normal output.
                    while((line = programErrorOutput.readLine()) != null) {
                        logger.error(line);
                    }

                    programOutput.close();
                    programErrorOutput.close();
                    // Closing and nulling stdin tells inputEntered that no program is running any
                    // more.
                    stdin.close();
                    stdin = null;

                    logger.debug("Program finished");

                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(run).start();
    }


    /**
     * Creates every widget, wires each listener to its handler method and lays out the frame;
     * numbers in the layout are preferred pixel sizes, e.g. the combo box is fixed at 529 wide and
     * the file list at 181.
     */
    private void initComponents() {

        graphViewer = new javax.swing.JDialog();
        jScrollPane3 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        input = new javax.swing.JTextField();
        consoleScrollPane = new javax.swing.JScrollPane();
        jComboBox1 = new javax.swing.JComboBox<Object>();
        jButton1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList<Object>();
        jButton2 = new javax.swing.JButton();
        compileToJava = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        showGraphButton = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItem4 = new javax.swing.JMenuItem();
        jMenuItem5 = new javax.swing.JMenuItem();

        // The graph viewer dialog is laid out around jScrollPane3; showGraph later moves that
        // scroll pane into dialogs it creates itself.
        GroupLayout graphViewerLayout = new GroupLayout(graphViewer.getContentPane());
        graphViewer.getContentPane().setLayout(graphViewerLayout);
        graphViewerLayout.setHorizontalGroup(
            graphViewerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(graphViewerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                .addContainerGap())
        );
        graphViewerLayout.setVerticalGroup(
            graphViewerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(graphViewerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Closing the main window ends the whole JVM, including any program started by Run.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("BKPI");
        // The opened event triggers formWindowOpened, which creates the manager dialogs that
        // parseProject and the menus rely on.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // Dark gray behind the console and input, the same color as the file list border.
        jPanel1.setBackground(new java.awt.Color(89, 89, 89));

        input.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputEntered(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Input and console share the panel's width; the console sits above and takes the spare
        // height, while the input stays at its preferred height.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(input, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)
            .addComponent(consoleScrollPane, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(consoleScrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(input, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jComboBox1.setModel(recentDirectories());
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                projectSelected(evt);
            }
        });

        jButton1.setText("Browse");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1browsePerformed(evt);
            }
        });

        // One-pixel border with rounded corners.
        jList1.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(89, 89, 89), 1, true));
        // Uses mouseClicked; the handler reacts only to double clicks.
        jList1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jList1fileMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jList1);

        jButton2.setText("Generate Code");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2generatePerformed(evt);
            }
        });

        compileToJava.setText("Compile Code");
        compileToJava.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileToJavaActionPerformed(evt);
            }
        });

        jButton3.setText("Run");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3execute(evt);
            }
        });

        showGraphButton.setText("Show Graph");
        showGraphButton.setToolTipText("Shows Project Structure");
        showGraphButton.setIconTextGap(1);
        showGraphButton.setRolloverEnabled(false);
        showGraphButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showGraphButtonshowGraph(evt);
            }
        });

        jMenu1.setText("Excluded words");

        // Each menu item only shows a dialog held in a field that formWindowOpened fills.
        jMenuItem1.setText("Interactive manager ...");
        jMenuItem1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem1MousePressed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Interface manager ...");
        jMenuItem2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem2MousePressed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Compilation");

        jMenuItem3.setText("Compiled implementations manager ...");
        jMenuItem3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem3MousePressed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Debug");

        jMenuItem4.setText("Interface modification policy manager");
        jMenuItem4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem4MousePressed(evt);
            }
        });
        jMenu3.add(jMenuItem4);

        jMenuItem5.setText("Interface access policy manager");
        jMenuItem5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jMenuItem5MousePressed(evt);
            }
        });
        jMenu3.add(jMenuItem5);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        // Top row: combo box with Browse beside it; below, the file list on the left and, on the
        // right, the four action buttons above the console panel, which stretches to fill the
        // rest.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 529, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(compileToJava, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(showGraphButton, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButton2)
                            .addComponent(compileToJava, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(showGraphButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)))
        );

        // Sizes the frame to the preferred sizes given in the layout.
        pack();
    }

    /**
     * Shows the dialog; the field is null until the window has opened.
     */
    private void jMenuItem5MousePressed(java.awt.event.MouseEvent evt) {
           IAPM.setVisible(true);
    }

    private void jMenuItem4MousePressed(java.awt.event.MouseEvent evt) {
           IMPM.setVisible(true);
    }

    private void jMenuItem3MousePressed(java.awt.event.MouseEvent evt) {
           ICIM.setVisible(true);
    }

    private void jMenuItem2MousePressed(java.awt.event.MouseEvent evt) {
        interface_manager_gui.setVisible(true);
    }

    private void jMenuItem1MousePressed(java.awt.event.MouseEvent evt) {
        interactive_manager_gui.setVisible(true);
    }



    /**
     * Builds the excluded-words manager with the two language keys "Java" and "Csharp" that
     * parseProject asks for, and gives that one instance to both the interactive and interface
     * managers so they edit the same word lists. The compiled-implementations dialog gets the
     * frame's shared manager, and the two policy dialogs are created empty.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {

           EWM = new ExcludedWordsManager();
           EWM.setImplementedLanguages(new ArrayList<String>(Arrays.asList("Java","Csharp")));     
           interface_manager_gui = new InterfaceManagerGui();
           interactive_manager_gui = new InteractiveManagerGui();
           interactive_manager_gui.SetExcludedWordsmanager(EWM);
           interface_manager_gui.SetExcludedWordsmanager(EWM);
           ICIM = new InteractiveCompiledImplementationsManager();
           ICIM.setCompiledImplementationsManager(compiledImplementationsManager);   
           IMPM = new InterfaceModificationPolicyManager();
           IAPM = new InterfaceAccessPolicyManager();
    }

    private void inputEntered(java.awt.event.ActionEvent evt) {
        // pomocou console.write vypise text do konzoly
        if(stdin != null) {
            // A newline is added because the program's line-based reads wait for one.
            String text = input.getText() + "\n";
            try {
                // getBytes uses the platform default charset.
                stdin.write(text.getBytes());
                stdin.flush();
                console.write(text);
            } catch (IOException e) {
                logger.error("error in writing to program input stream");
            }
            // The field is cleared only after sending; text typed while no program runs stays in
            // the field.
            input.setText("");
        }
    }

    /**
     * Clears the cached model, then moves the chosen folder to the front of the history and saves
     * it: selecting "a" from [b, a, c] gives [a, b, c]. If the folder exists it refreshes the file
     * list and sets javaDir to folder/java and classDir to folder/java/class; otherwise it only
     * logs a warning and the old list and folders remain.
     */
    private void projectSelected(java.awt.event.ActionEvent evt) {
        bProject = null;

        File selectedDir = projectFolder();
        if(selectedDir == null) {
            return;
        }
        recentProjects.remove(selectedDir.toString());
        recentProjects.add(0, selectedDir.toString());
        saveRecentProjectsList();

        if (selectedDir.exists()) {
            jList1.setModel(model(selectedDir));
            javaDir = new File(selectedDir, "java");
            classDir = new File(javaDir, "class");
        } else {
            logger.warn("Project " + selectedDir + " doesn't exist!");
        }
    }

    private void jButton1browsePerformed(java.awt.event.ActionEvent evt) {
        // Directory-only chooser; a null parent centers the dialog on the screen, and its approve
        // button reads "select".
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showDialog(null, "select");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            System.out.println(fc.getSelectedFile());
            // An earlier copy of the chosen path is removed and the path is added at index 0. The
            // rebuilt model then selects it, so projectSelected picks it up.
            recentProjects.remove(fc.getSelectedFile().getAbsolutePath());
            recentProjects.add(0, fc.getSelectedFile().getAbsolutePath());
            jComboBox1.setModel(recentDirectories());
            saveRecentProjectsList();
            projectSelected(null);
        }
    }

    private void jList1fileMouseClicked(java.awt.event.MouseEvent evt) {
        // Only double clicks open a file; the selected item's full path goes to the text editor.
        if (evt.getClickCount() == 2) {

            Object o = jList1.getSelectedValue();
            if (o != null && o instanceof FileItem) {
                openFile(((FileItem) o).getFile().getAbsolutePath());
            }
        }
    }

    /**
     * Generate and Show Graph run on worker threads, Compile runs on the event thread, and Run
     * starts its own thread inside execute.
     */
    private void jButton2generatePerformed(java.awt.event.ActionEvent evt) {
        parseProjectAsynchronously();
    }

    private void compileToJavaActionPerformed(java.awt.event.ActionEvent evt) {
        compileToJava();
    }

    private void jButton3execute(java.awt.event.ActionEvent evt) {
        execute();
    }

    private void showGraphButtonshowGraph(java.awt.event.ActionEvent evt) {
        showGraphAsynchronously();
    }


    /**
     * Configures log4j, switches to the Nimbus look and feel (a failure is logged and the default
     * look stays), and creates the frame on the event thread.
     */
    public static void main(String args[]) {
        PropertyConfigurator.configure("log4j.properties");
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception e) {
            logger.log(Level.ERROR, null, e);
        }

        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new SimpleGui().setVisible(true);
            }
        });
    }



    private javax.swing.JButton compileToJava;
    private javax.swing.JScrollPane consoleScrollPane;
    private javax.swing.JDialog graphViewer;
    private javax.swing.JTextField input;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    /**
     * Items are path strings from recentProjects; the selected item's string is what projectFolder
     * turns into a File.
     */
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JList jList1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JButton showGraphButton;


    /**
     * List entry that shows only a file's name while keeping the File for opening on double click.
     */
    static class FileItem {

        File f;

        public FileItem(File file) {
            f = file;
        }

        File getFile() {
            return f;
        }

        @Override
        public String toString() {
            return f.getName();
        }
    }

}
