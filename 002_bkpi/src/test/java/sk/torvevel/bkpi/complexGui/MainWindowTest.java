package sk.torvevel.bkpi.complexGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MainWindow on a copy of examples/demo: select the project, generate the four languages, draw the
 * graph. Needs a display (Xvfb in CI) and Graphviz.
 */
public class MainWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainWindow window;

	@Before
	public void needsDisplay() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					w.dispose();
			}
		});
	}

	static Component find(Component c, Class<?> type, String text) {
		if (type.isInstance(c) && (text == null || (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText()))))
			return c;
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			Component found = find(child, type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void waitFor(File file, String text) throws Exception {
		for (int i = 0; i < 600 && !(file.exists() && new String(Files.readAllBytes(file.toPath())).contains(text)); i++)
			Thread.sleep(100);
		assertTrue(file + " has no " + text + (file.exists() ? ": " + new String(Files.readAllBytes(file.toPath())) : ""), file.exists() && new String(Files.readAllBytes(file.toPath())).contains(text));
	}

	@Test(timeout = 180000)
	public void selectedDemoIsGeneratedInAllFourLanguagesAndDrawn() throws Exception {
		final File projects = tmp.newFolder("projects");
		File demo = new File(projects, "demo");
		demo.mkdir();
		for (File f : new File("../examples/demo").listFiles())
			Files.copy(f.toPath(), new File(demo, f.getName()).toPath());
		File words = new File(projects, "words.txt");
		Files.write(words.toPath(), "#LANGUAGES = [ALL] #EXCLUDE = {'push'}\n".getBytes());
		File access = new File(projects, "access.txt");
		Files.write(access.toPath(), "#ACCESS_POLICY_DEFINITION #LANGUAGES = [Java] ALL_FORBIDDEN_EXCEPT_ALLOWED Report\n".getBytes());
		Files.write(new File(demo, "config.ini").toPath(), ("ExcludedWords = \"" + words.getAbsolutePath() + "\"\nAccessPolicy = \"" + access.getAbsolutePath() + "\"\n").getBytes());

		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				window = new MainWindow();
				try {
					Field f = MainWindow.class.getDeclaredField("projectsDirectory");
					f.setAccessible(true);
					f.set(window, projects);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				window.RefreshProjectBrowser();
				window.setVisible(true);
				window.recentProjectsList.add("demo");
				window.RefreshRecentProjectsComboBox();
				JComboBox combo = (JComboBox) find(window.getContentPane(), JComboBox.class, null);
				combo.setSelectedIndex(-1);
				combo.setSelectedIndex(0);
			}
		});
		assertEquals(Arrays.asList("push"), window.excludedWordsManager.getExcludedWords("TypeScript"));

		for (String label : new String[] { "Generate Java Code", "Generate C# code", "Generate JavaScript code", "Generate TypeScript code" })
			((javax.swing.AbstractButton) find(window.getContentPane(), javax.swing.AbstractButton.class, label)).doClick();
		for (String dir : new String[] { "java", "c#", "javascript", "typescript" })
			waitFor(new File(demo, dir + "/report.txt"), "");
		waitFor(new File(demo, "java/report.txt"), "INSTANCES of class");

		final JMenuItem graph = (JMenuItem) find(window.getJMenuBar(), JMenuItem.class, "Dependence graph");
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			}
		});
		waitFor(new File(demo, "graph.png"), "PNG");
		waitFor(new File(demo, "graph.dot"), "\"Main\" -> \"st.Stack\"");
	}

	/** A word taken out of the definition no longer renames in any language's next generation. */
	@Test(timeout = 180000)
	public void removedExcludedWordNoLongerRenames() throws Exception {
		File demo = tmp.newFolder("demo");
		for (File f : new File("../examples/demo").listFiles())
			Files.copy(f.toPath(), new File(demo, f.getName()).toPath());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				window = new MainWindow();
			}
		});
		Method generateCode = MainWindow.class.getDeclaredMethod("generateCode", String.class, File.class, Hashtable.class, ArrayList.class, ArrayList.class, ArrayList.class);
		generateCode.setAccessible(true);
		String[][] languages = { { "Java", "java/Main.java" }, { "Csharp", "c#/Main.cs" }, { "JavaScript", "javascript/Main.js" }, { "TypeScript", "typescript/Main.ts" } };
		for (String[] language : languages) {
			generateCode.invoke(window, language[0], demo, new Hashtable<String, String>(), new ArrayList<String>(Arrays.asList("count")), new ArrayList<Object>(), new ArrayList<Object>());
			waitFor(new File(demo, language[1]), "count_data");
			generateCode.invoke(window, language[0], demo, new Hashtable<String, String>(), new ArrayList<String>(), new ArrayList<Object>(), new ArrayList<Object>());
			assertTrue(language[0], !new String(Files.readAllBytes(new File(demo, language[1]).toPath())).contains("count_data"));
		}
	}
}
