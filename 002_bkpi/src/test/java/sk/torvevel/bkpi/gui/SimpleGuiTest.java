/*
 * Drives the Swing SimpleGui on copies of examples/demo placed in temporary folders, and is
 * skipped when the JVM is headless. Each test calls open, which writes the project path as the
 * only entry of the recent-projects file, shows the window on the event thread and waits until EWM
 * is set. Private methods such as parseProject and showGraph are called by reflection on the test
 * thread, and buttons are found by their text through a recursive search of the component tree.
 * After each test, close disposes the window and puts the recent-projects file back as it was.
 */
package sk.torvevel.bkpi.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleGuiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Generate (the worker's parseProject, run here to wait for it), Compile Code and Run on a copy
    // of examples/demo in a folder whose name has a space: the generated program's output must
    // reach the console.
    @Test
    public void generateCompileAndRunShowTheProgramOutput() throws Exception {
        // Each test needs a real display, so on a headless JVM the test is reported as skipped
        // instead of failing.
        Assume.assumeFalse("needs a DISPLAY", GraphicsEnvironment.isHeadless());
        File project = tmp.newFolder("my demo");
        for (File f : new File("../examples/demo").listFiles())
            Files.copy(f.toPath(), new File(project, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        open(project);
        Method parseProject = SimpleGui.class.getDeclaredMethod("parseProject");
        parseProject.setAccessible(true);
        // Method.invoke passes on any exception thrown by parseProject, wrapped in
        // InvocationTargetException, so a failing generation fails the test here.
        parseProject.invoke(gui[0]);
        assertTrue(new File(project, "java/MainClass.java").exists());

        // invokeAndWait returns only after the click's handler has run on the event thread; the
        // assertion below expects the class file to exist by then.
        SwingUtilities.invokeAndWait(() -> button(gui[0], "Compile Code").doClick());
        assertTrue(new File(project, "java/class/MainClass.class").exists());

        HtmlConsole console = (HtmlConsole) find(gui[0], HtmlConsole.class, null);
        SwingUtilities.invokeAndWait(() -> button(gui[0], "Run").doClick());
        String text = "";
        // Run's output reaches the console later, so the document text is polled every 100 ms, up
        // to 300 times (about 30 seconds), until the expected marker shows.
        for (int i = 0; i < 300 && !text.contains("1hitrue"); i++) {
            Thread.sleep(100);
            text = console.getDocument().getText(0, console.getDocument().getLength());
        }
        // The console text is the failure message, so a failed run shows what was printed.
        assertTrue(text, text.contains("1hitrue"));
    }

    // Compile Code before any generation shows an error, and Show Graph, when a folder stands where
    // graph.dot goes, returns without a graph instead of dying on the missing image.
    @Test
    public void compileBeforeGenerationAndFailedGraphStopCleanly() throws Exception {
        Assume.assumeFalse("needs a DISPLAY", GraphicsEnvironment.isHeadless());
        File project = tmp.newFolder("demo");
        for (File f : new File("../examples/demo").listFiles())
            Files.copy(f.toPath(), new File(project, f.getName()).toPath());
        new File(project, "graph.dot").mkdir();
        open(project);
        // invokeLater leaves the test thread free to look for the error dialog while the click
        // handler is still showing it.
        SwingUtilities.invokeLater(() -> button(gui[0], "Compile Code").doClick());
        JDialog dialog = null;
        // Polls for about 10 seconds; if several dialogs are showing, the last one in
        // Window.getWindows wins.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = (JDialog) w;
        }
        // When no dialog appeared, null is compared to the expected message, so the test fails by
        // assertion instead of a null pointer.
        assertEquals(SimpleGui.NO_JAVA_CODE_ERROR_MESSAGE, dialog == null ? null : ((JOptionPane) find(dialog, JOptionPane.class, null)).getMessage());
        SwingUtilities.invokeAndWait(dialog::dispose);

        Method showGraph = SimpleGui.class.getDeclaredMethod("showGraph");
        showGraph.setAccessible(true);
        // An exception from showGraph would reach the test wrapped in InvocationTargetException,
        // so returning normally is what the test checks.
        showGraph.invoke(gui[0]);
        // The generated source exists even though the graph step failed.
        assertTrue(new File(project, "java/MainClass.java").exists());
    }

    /**
     * The file SimpleGui reads its recent projects from; open overwrites it and close restores it.
     */
    private final File recent = new File(SimpleGui.RECENT_FILE);
    /**
     * Holds the file's bytes from before open, or null when the file did not exist.
     */
    private byte[] recentBefore;
    /**
     * Set once open has written the recent file, so close deletes a file the test created but
     * leaves things alone if open never ran.
     */
    private boolean opened;
    /**
     * A one-element array so that lambdas run on the event thread can store the window.
     */
    private final SimpleGui[] gui = new SimpleGui[1];

    /** Opens SimpleGui with the project as its only recent entry and waits for its managers. */
    private void open(File project) throws Exception {
        recentBefore = recent.exists() ? Files.readAllBytes(recent.toPath()) : null;
        // A single line makes the test project the only recent entry.
        Files.write(recent.toPath(), (project.getAbsolutePath() + "\n").getBytes());
        opened = true;
        SwingUtilities.invokeAndWait(() -> {
            gui[0] = new SimpleGui();
            gui[0].setVisible(true);
        });
        // Waits up to about 10 seconds for EWM to be created once the window has opened.
        for (int i = 0; i < 100 && gui[0].EWM == null; i++)
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { }); // formWindowOpened has made all the managers
    }

    @After
    public void close() throws Exception {
        // Disposed on the event thread, and only if open got as far as creating the window.
        if (gui[0] != null)
            SwingUtilities.invokeAndWait(() -> gui[0].dispose());
        if (recentBefore != null)
            Files.write(recent.toPath(), recentBefore);
        else if (opened)
            recent.delete();
    }

    private static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, AbstractButton.class, text);
    }

    /**
     * Depth-first search that returns the first match, or null. When text is given, the match is
     * cast to AbstractButton to compare its label, so text may only be passed with a button type.
     */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
