/*
 * Generates JavaScript from B projects with the same setup the application window uses, runs the
 * result under node through a small ES-module driver, and compares what it prints with values
 * worked out from the B. The generate helper parses a project, applies the language's default
 * policies and then the test's own tweaks, and writes into a fresh temporary folder. The node
 * helper writes driver.mjs into that folder and runs it there. The static writeImportedConstant
 * project is also used by TypeScriptGeneratorTest.
 */
package sk.torvevel.bkpi.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.torvevel.bkpi.extensions.AccessPolicyManager;
import sk.torvevel.bkpi.extensions.ClassAccessPolicy;
import sk.torvevel.bkpi.extensions.ClassElementModificationPolicy;
import sk.torvevel.bkpi.extensions.ClassModificationPolicy;
import sk.torvevel.bkpi.extensions.CompiledImplementationManager;
import sk.torvevel.bkpi.extensions.ExcludedWordsManager;
import sk.torvevel.bkpi.extensions.ModificationPolicyManager;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.parser.ProjectParser;

/**
 * Generates JavaScript as MainWindow does and runs it with node (which must be on the PATH).
 */
public class JavaScriptGeneratorTest {
	/**
	 * Each test gets its own temporary root, so the "javascript" output folder and the project
	 * folders never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The configure callback runs after the default excluded words, modification policy and access
	 * policy are set, so a test can override any of them before generation starts. The
	 * StringWriter receives the generator's text output, which these tests never read. The output
	 * folder is always named "javascript", so generate can be called only once per test.
	 */
	private File generate(File projectDir, ArrayList<String> excludedWords, Consumer<JavaScriptGenerator> configure) throws Exception {
		ProjectParser parser = new ProjectParser(projectDir);
		parser.setLibraries("BasicMachines/MCH");
		Project project = parser.parseProject(new CompiledImplementationManager().AllMachineImplementationPairs("JavaScript"));
		File out = tmp.newFolder("javascript");
		JavaScriptGenerator generator = new JavaScriptGenerator(project, out);
		generator.setJavaExcludedWords(excludedWords);
		generator.setModificationPolicy(new ModificationPolicyManager().getLanguageModificationPolicy("JavaScript"));
		generator.setAccessPolicy(new AccessPolicyManager().getAccessPolicy("JavaScript"));
		configure.accept(generator);
		generator.generateJavaScriptCode(new StringWriter());
		// The relative path assumes the tests run from the 002_bkpi module directory.
		// ArrayUtils.js is copied beside the generated files so it is there when node loads them.
		Files.copy(Paths.get("../001_part/src/main/js/ArrayUtils.js"), out.toPath().resolve("ArrayUtils.js"));
		return out;
	}

	/**
	 * Because stderr is merged into stdout, node's error messages end up in the returned text. The
	 * whole stream is read before waitFor, so a chatty process cannot block on a full pipe.
	 */
	private String node(File dir, String driver) throws Exception {
		Files.write(dir.toPath().resolve("driver.mjs"), driver.getBytes());
		Process p = new ProcessBuilder("node", "driver.mjs").directory(dir).redirectErrorStream(true).start();
		String printed = new String(p.getInputStream().readAllBytes());
		// The printed output is used as the assertion message, so a non-zero exit shows node's own
		// report.
		assertEquals(printed, 0, p.waitFor());
		return printed;
	}

	// Expected values from examples/counter (Tally_i, Counter_i): the squares 1..25 sum to 55.
	@Test
	public void counterRunsUnderNode() throws Exception {
		// Uses the language's real excluded-word list, unlike the other tests, which pass an empty
		// or hand-made list.
		File out = generate(new File("../examples/counter"), new ExcludedWordsManager().getExcludedWords("JavaScript"), g -> {});
		String printed = node(out, "import Tally from './Tally.js';\n"
				+ "await import('./MainClass.js');\n"
				+ "const t = new Tally();\n"
				+ "console.log(t.run(), t.hist_at(3), t.total(), t.classify(1), t.classify(5), t.classify(9), t.count_to(4), t.count_to(2));\n");
		// The driver prints t.run(), hist_at(3), total(), classify(1), classify(5), classify(9),
		// count_to(4) and count_to(2), in that order and separated by spaces.
		assertEquals("55 9 55 1 2 3 4 2\n", printed);
	}

	// With the Code access policy and CONSTANT structure policies (Tally gets a method by hand), the
	// launcher runs with no refusal and the structure check reports the method; a class outside the
	// project is refused.
	@Test
	public void policiesRefuseAnIntruderAndReportAnAddedMethod() throws Exception {
		// All three elements of the single class modification policy are CONSTANT, so any member
		// added to a generated class counts as a change.
		ClassElementModificationPolicy constant = ClassElementModificationPolicy.constant;
		File out = generate(new File("../examples/counter"), new ArrayList<String>(), g -> {
			g.setAccessPolicy(new ArrayList<ClassAccessPolicy>(Arrays.asList(new ClassAccessPolicy(1))));
			g.setModificationPolicy(new ArrayList<ClassModificationPolicy>(Arrays.asList(new ClassModificationPolicy(constant, constant, constant))));
		});
		String tally = new String(Files.readAllBytes(out.toPath().resolve("Tally.js")));
		// Splices the method in before the last closing brace, which assumes that brace closes the
		// class body.
		Files.write(out.toPath().resolve("Tally.js"), (tally.substring(0, tally.lastIndexOf('}')) + "extra(x) { return x; }\n" + tally.substring(tally.lastIndexOf('}'))).getBytes());
		// Importing MainClass runs the launcher, and the only thing expected on its output is the
		// report about the added method.
		assertEquals("Forbidden method: extra, parameters: 1\n", node(out, "await import('./MainClass.js');\n"));
		// The intruder class is defined in the driver itself, outside the generated project, so
		// the access check must refuse both its constructor call and its method call.
		String refused = node(out, "import Tally from './Tally.js';\nclass Intruder { run() { return new Tally().total(); } }\nnew Intruder().run();\n");
		assertTrue(refused, refused.contains("Class Intruder cannot create instance of class Tally\n"));
		assertTrue(refused, refused.contains("Method total cannot be called from class Intruder\n"));
	}

	// B names that are JavaScript keywords, and an added excluded word, are renamed; a matrix and
	// a 2-D constant are indexed per dimension; an imported machine's constants and variable are read.
	@Test
	public void keywordsAndExcludedWordsAreRenamedAndMatricesIndexed() throws Exception {
		// Two machines are written by hand: Kw uses names that clash with JavaScript ("new",
		// "this", "delete"), and Lim supplies constants and a variable that Kw_i imports.
		File project = tmp.newFolder("kw");
		Files.write(project.toPath().resolve("Kw.mch"), ("MACHINE Kw\nCONCRETE_CONSTANTS tb\nPROPERTIES tb : (1..2)*(0..1) --> NAT\n"
				+ "CONCRETE_VARIABLES new, mat\nINVARIANT new : NAT & mat : (1..2)*(1..3) --> NAT\nINITIALISATION new := 0 || mat := (1..2)*(1..3)*{0}\n"
				+ "OPERATIONS\n\tthis(xx) = PRE xx : NAT THEN new := xx END;\n\trr <-- delete = rr :: NAT\nEND\n").getBytes());
		Files.write(project.toPath().resolve("Lim.mch"), ("MACHINE Lim\nCONCRETE_CONSTANTS lim, l2\nPROPERTIES lim : NAT & lim = 5 & l2 : NAT & l2 = lim + 1\n"
				+ "CONCRETE_VARIABLES lv\nINVARIANT lv : NAT\nINITIALISATION lv := 2\nEND\n").getBytes());
		Files.write(project.toPath().resolve("Lim_i.imp"), "IMPLEMENTATION Lim_i\nREFINES Lim\nVALUES lim = 5; l2 = lim + 1\nINITIALISATION lv := 2\nEND\n".getBytes());
		Files.write(project.toPath().resolve("Kw_i.imp"), ("IMPLEMENTATION Kw_i\nREFINES Kw\nIMPORTS Lim\nVALUES tb = {(1|->0)|->3, (1|->1)|->4, (2|->0)|->5, (2|->1)|->6}\n"
				+ "INITIALISATION new := 0; mat := (1..2)*(1..3)*{0}\nOPERATIONS\n\tthis(xx) = new := xx;\n"
				+ "\trr <-- delete = BEGIN mat(2,3) := 7; mat(1,3) := 1; rr := new + mat(2,3) * 10 + mat(1,3) + tb(2,1) * 100 + lim * 1000 + l2 * 10000 + lv * 100000 END\nEND\n").getBytes());
		// "Kw" is passed as an excluded word, which is why the generated file is Kw_mch.js rather
		// than Kw.js.
		File out = generate(project, new ArrayList<String>(Arrays.asList("Kw")), g -> {});
		// The B variable new is stored as new_data, and the operation this becomes this_op in the
		// driver.
		assertTrue(new String(Files.readAllBytes(out.toPath().resolve("Kw_mch.js"))).contains("this.new_data = xx;"));
		// 7, mat(2,3) = 7 in its own row, mat(1,3) = 1, tb(2,1) = 6; Lim's lim = 5, l2 = 6, lv = 2
		assertEquals("265678\n", node(out, "import Kw from './Kw_mch.js';\nconst k = new Kw();\nk.this_op(7);\nconsole.log(k.delete_op());\n"));
	}

	// Top's constant lim is Lim's (imported), kk its own; View sees Top and reads both.
	static File writeImportedConstant(File project) throws IOException {
		Files.write(project.toPath().resolve("Lim.mch"), "MACHINE Lim\nCONCRETE_CONSTANTS lim\nPROPERTIES lim : NAT & lim = 5\nEND\n".getBytes());
		Files.write(project.toPath().resolve("Lim_i.imp"), "IMPLEMENTATION Lim_i\nREFINES Lim\nVALUES lim = 5\nEND\n".getBytes());
		Files.write(project.toPath().resolve("Top.mch"), "MACHINE Top\nCONCRETE_CONSTANTS lim, kk\nPROPERTIES lim : NAT & lim = 5 & kk : NAT & kk = 3\nOPERATIONS rr <-- tr = rr :: NAT\nEND\n".getBytes());
		Files.write(project.toPath().resolve("Top_i.imp"), "IMPLEMENTATION Top_i\nREFINES Top\nIMPORTS Lim\nVALUES kk = 3\nOPERATIONS rr <-- tr = rr := lim * 10 + kk\nEND\n".getBytes());
		Files.write(project.toPath().resolve("View.mch"), "MACHINE View\nSEES Top\nOPERATIONS rr <-- vw = rr :: NAT\nEND\n".getBytes());
		Files.write(project.toPath().resolve("View_i.imp"), "IMPLEMENTATION View_i\nREFINES View\nSEES Top\nOPERATIONS rr <-- vw = rr := lim + kk * 100\nEND\n".getBytes());
		Files.write(project.toPath().resolve("Root.mch"), "MACHINE Root\nOPERATIONS run = skip\nEND\n".getBytes());
		// Root imports both Top and View, and View only sees Top, so the two reach Top's constants
		// by different routes.
		Files.write(project.toPath().resolve("Root_i.imp"), "IMPLEMENTATION Root_i\nREFINES Root\nIMPORTS Top, View\nOPERATIONS run = skip\nEND\n".getBytes());
		return project;
	}

	@Test
	public void constantOfAnImportedMachineIsReadThroughIt() throws Exception {
		File out = generate(writeImportedConstant(tmp.newFolder("cst")), new ArrayList<String>(), g -> {});
		// tr gives lim*10 + kk = 50 + 3 = 53. vw, built on a Top instance, gives lim + kk*100 = 5
		// + 300 = 305.
		assertEquals("53 305\n", node(out, "import Top from './Top.js';\nimport View from './View.js';\nconsole.log(new Top().tr(), new View(new Top()).vw());\n"));
	}

	@Test
	public void expressionsKeepTheirBMeaning() throws Exception {
		// The project comes from JavaGeneratorTest, so the JavaScript output is checked against
		// the same B inputs as the Java generator. Each k creates a fresh Ex.
		File out = generate(JavaGeneratorTest.writeExpressions(tmp.newFolder("ex")), new ArrayList<String>(), g -> {});
		assertEquals("50 7 3 8 34 1\n", node(out, "import Ex from './Ex.js';\nconsole.log([0, 1, 2, 3, 4, 5].map(k => new Ex().ex(k, 17)).join(' '));\n"));
	}

	@Test
	public void arraysValuedWithAComputedIndexReadBack() throws Exception {
		File out = generate(JavaGeneratorTest.writeValuations(tmp.newFolder("val")), new ArrayList<String>(), g -> {});
		// The driver calls pick on a fresh Val for k = 0, 1 and 2.
		assertEquals("59 69 79\n", node(out, "import Val from './Val.js';\nconsole.log([0, 1, 2].map(k => new Val().pick(k)).join(' '));\n"));
	}

	@Test
	public void wholeArrayAndRecordAssignmentsCopyTheValue() throws Exception {
		File project = tmp.newFolder("alias");
		JavaGeneratorTest.writeAliasProject(project);
		File out = generate(project, new ArrayList<String>(), g -> {});
		// Each call uses its own Alias instance, so state left by go cannot affect bump.
		assertEquals("47 1\n", node(out, "import Alias from './Alias.js';\nconsole.log(new Alias().go(), new Alias().bump(4));\n"));
	}

	@Test
	public void arrayOfArraysConstantIsDeclared() throws Exception {
		File project = tmp.newFolder("nest");
		JavaGeneratorTest.writeNestedProject(project);
		File out = generate(project, new ArrayList<String>(), g -> {});
		assertEquals("32 11\n", node(out, "import Nest from './Nest.js';\nconsole.log(new Nest().at(3, 2), new Nest().at(1, 1));\n"));
	}
}
