package sk.torvevel.bkpi.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleGuiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Generate (the worker's parseProject, run here to wait for it), Compile Code and Run on a copy
    // of examples/demo: the generated program's output must reach the console.
    @Test
    public void generateCompileAndRunShowTheProgramOutput() throws Exception {
        Assume.assumeFalse("needs a DISPLAY", GraphicsEnvironment.isHeadless());
        File project = tmp.newFolder("demo");
        for (File f : new File("../examples/demo").listFiles())
            Files.copy(f.toPath(), new File(project, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        File recent = new File(SimpleGui.RECENT_FILE);
        byte[] recentBefore = recent.exists() ? Files.readAllBytes(recent.toPath()) : null;
        Files.write(recent.toPath(), (project.getAbsolutePath() + "\n").getBytes());
        final SimpleGui[] gui = new SimpleGui[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                gui[0] = new SimpleGui();
                gui[0].setVisible(true);
            });
            for (int i = 0; i < 100 && gui[0].EWM == null; i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> { }); // formWindowOpened has made all the managers
            Method parseProject = SimpleGui.class.getDeclaredMethod("parseProject");
            parseProject.setAccessible(true);
            parseProject.invoke(gui[0]);
            assertTrue(new File(project, "java/MainClass.java").exists());

            SwingUtilities.invokeAndWait(() -> button(gui[0], "Compile Code").doClick());
            assertTrue(new File(project, "java/class/MainClass.class").exists());

            HtmlConsole console = (HtmlConsole) find(gui[0], HtmlConsole.class, null);
            SwingUtilities.invokeAndWait(() -> button(gui[0], "Run").doClick());
            String text = "";
            for (int i = 0; i < 300 && !text.contains("1hitrue"); i++) {
                Thread.sleep(100);
                text = console.getDocument().getText(0, console.getDocument().getLength());
            }
            assertTrue(text, text.contains("1hitrue"));
        } finally {
            if (gui[0] != null)
                SwingUtilities.invokeAndWait(() -> gui[0].dispose());
            if (recentBefore != null)
                Files.write(recent.toPath(), recentBefore);
            else
                recent.delete();
        }
    }

    private static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, AbstractButton.class, text);
    }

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
