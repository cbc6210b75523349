/*
 * Generates Java for example and inline B projects with the same setup MainWindow uses, compiles
 * it with javax.tools against the 001_part runtime, and runs it in a child JVM. generate parses
 * the project, builds the generator, lets the test configure it through a Consumer, and writes
 * into the project's java folder. Tests often add a Probe class to that folder before compiling so
 * it can call generated operations and print their results. The static write helpers build B
 * projects that CsGeneratorTest reuses, and runtime supplies the runtime classes, compiling them
 * into the temporary folder when no build output exists.
 */
package sk.torvevel.bkpi.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.torvevel.bkpi.extensions.ClassAccessPolicy;
import sk.torvevel.bkpi.extensions.ClassElementModificationPolicy;
import sk.torvevel.bkpi.extensions.ClassModificationPolicy;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.parser.ProjectParser;

/**
 * Generates Java for the example projects as MainWindow does, compiles it with javax.tools against
 * 001_part's runtime and runs it in a child JVM.
 */
public class JavaGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds the generator from the latest generate call, so a test can inspect the access rights
	 * it computed after generation returns.
	 */
	private JavaGenerator generator;

	@Before
	public void resetWords() {
		// A throwaway generator with no project and no folder resets the Java excluded words
		// before each test, so words set by one test, such as excludedWordsRenameIdentifiers, do
		// not rename identifiers in the next.
		new JavaGenerator(null, null).resetJavaExcludedWords();
	}

	/** Copies the example, parses it and generates into its java folder. */
	private File generate(String example, Consumer<JavaGenerator> configure) throws Exception {
		// The folder is named after the example, and TemporaryFolder refuses an existing name, so
		// each example can be copied only once per test.
		File project = tmp.newFolder(example);
		for (File f : new File("../examples/" + example).listFiles())
			Files.copy(f.toPath(), new File(project, f.getName()).toPath());
		return generate(project, configure);
	}

	private File generate(File project, Consumer<JavaGenerator> configure) throws Exception {
		ProjectParser parser = new ProjectParser(project);
		parser.setLibraries("BasicMachines/MCH");
		Project bProject = parser.parseProject(new Hashtable<String, String>());
		File outputDir = new File(project, "java");
		generator = new JavaGenerator(bProject, outputDir);
		// The Consumer runs after construction and before generation, and g -> {} keeps the
		// defaults.
		configure.accept(generator);
		generator.generateJavaCode(new StringWriter());
		return outputDir;
	}

	/**
	 * Uses 001_part's built classes when BASIC_IO.class is there. Otherwise it compiles the
	 * runtime sources into tmp/runtime, passing that same folder as class path. mkdir returns
	 * false once the folder exists, so a second call in the same test reuses it instead of
	 * compiling again.
	 */
	private File runtime() throws IOException {
		File classes = new File("../001_part/target/classes");
		if (new File(classes, "BASIC_IO.class").exists())
			return classes;
		File built = new File(tmp.getRoot(), "runtime");
		if (built.mkdir())
			compile(new File("../001_part/src/main/java"), built, built);
		return built;
	}

	/** Compiles every .java file of the folder; javac's errors fail the test. */
	private void compile(File sources, File classPath, File classOutput) throws IOException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
			List<String> options = Arrays.asList("-cp", classPath.getPath(), "-d", classOutput.getPath(), "-nowarn");
			boolean ok = compiler.getTask(null, files, diagnostics, options, null,
					files.getJavaFileObjects(sources.listFiles((d, n) -> n.endsWith(".java")))).call();
			StringBuilder errors = new StringBuilder();
			for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
				if (d.getKind() == Diagnostic.Kind.ERROR)
					errors.append(d.getSource().getName()).append(':').append(d.getLineNumber()).append(' ').append(d.getMessage(Locale.ENGLISH)).append('\n');
			assertTrue("javac:\n" + errors, ok);
		}
	}

	/** Compiles the generated folder and runs the class in a child JVM; returns its stdout. */
	private String compileAndRun(File javaDir, String mainClass) throws Exception {
		File runtime = runtime();
		File classes = tmp.newFolder();
		compile(javaDir, runtime, classes);
		// The child runs the java launcher of the JVM running the tests. Generated classes come
		// first on the class path and the runtime second.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				classes.getPath() + File.pathSeparator + runtime.getPath(), mainClass);
		pb.redirectErrorStream(true);
		Process process = pb.start();
		// Closing the child's stdin at once means any read from standard input gets end of stream
		// instead of waiting.
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The exit code must be 0, and the output doubles as the failure message, so refusals
		// printed by the policy checks still count as a normal run.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void demoPrintsWhatItsBasicIoCallsSay() throws Exception {
		File java = generate("demo", g -> {});
		// count 0 -> 1 (count < maxc & col /= blue), INT_WRITE(count); STRING_WRITE("hi");
		// the stack is empty, so bb = TRUE, and count < limit, so BOOL_WRITE(bb)
		assertEquals("1hitrue", compileAndRun(java, "MainClass"));
	}

	@Test
	public void counterOperationsReturnWhatTheBSays() throws Exception {
		File java = generate("counter", g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) {\n"
				+ " Tally t = new Tally();\n"
				+ " System.out.print(t.run() + \" \" + t.hist_at(3) + \" \" + t.total() + \" \");\n"
				+ " System.out.print(t.classify(1) + \" \" + t.classify(5) + \" \" + t.classify(9) + \" \" + t.count_to(4));\n"
				+ "} }\n");
		// run() gives 55, hist_at(3) gives 9 and total() gives 55, and classify sorts 1, 5 and 9
		// into 1, 2 and 3.
		assertEquals("55 9 55 1 2 3 4", compileAndRun(java, "Probe"));
	}

	@Test
	public void matricesMultipleOutputsAndSeenItemsRun() throws Exception {
		File project = tmp.newFolder("feat");
		write(new File(project, "Feat.mch"), "MACHINE Feat\nSEES Colors\nSETS DIR = {north, south}\nCONCRETE_CONSTANTS zt\nPROPERTIES zt : (0..1) --> NAT\n"
				+ "CONCRETE_VARIABLES mat, bydir\nINVARIANT mat : (1..2)*(1..3) --> NAT & bydir : DIR --> NAT\n"
				+ "INITIALISATION mat := (1..2)*(1..3)*{0} || bydir := DIR*{0}\n"
				+ "OPERATIONS rr <-- run = rr :: NAT; cc <-- colors = cc :: NAT END\n");
		// Pair is imported with the prefix pp and the parameter range 0..1000, so its operations
		// and its variable pv are reached as pp.pair, pp.same and pp.pv.
		write(new File(project, "Feat_i.imp"), "IMPLEMENTATION Feat_i\nREFINES Feat\nSEES Colors\nIMPORTS pp.Pair(0..1000)\nVALUES zt = {0 |-> 5, 1 |-> 6}\n"
				+ "INITIALISATION mat := (1..2)*(1..3)*{0}; bydir := DIR*{0}\nOPERATIONS\n"
				+ "rr <-- run = VAR aa, bb IN mat(2,3) := 7; aa, bb <-- pp.pair(4); bb <-- pp.same(300, 300); IF bb = TRUE THEN rr := succ(mat(2,3)) + aa + zt(0) + pp.pv END END;\n"
				+ "cc <-- colors = VAR kk IN kk := cyan; bydir(south) := 4;\n"
				+ "CASE kk OF EITHER cyan THEN cc := pred(bydir(south) * 2) OR magenta THEN cc := 0 END END END\nEND\n");
		write(new File(project, "Pair.mch"), "MACHINE Pair(ELEM)\nCONCRETE_VARIABLES pv\nINVARIANT pv : NAT\nINITIALISATION pv := 0\n"
				+ "OPERATIONS aa, bb <-- pair(xx) = PRE xx : NAT THEN aa :: NAT || bb :: BOOL || pv := xx END;\n"
				+ "ok <-- same(e1, e2) = PRE e1 : ELEM & e2 : ELEM THEN ok := bool(e1 = e2) END END\n");
		// pair(4) sets aa to 16, pv to 4 and bb to TRUE, because 4 is not 5.
		write(new File(project, "Pair_i.imp"), "IMPLEMENTATION Pair_i(ELEM)\nREFINES Pair\nINITIALISATION pv := 0\n"
				+ "OPERATIONS aa, bb <-- pair(xx) = BEGIN aa := xx ** 2; pv := xx; bb := bool(not(xx = 5)) END;\n"
				+ "ok <-- same(e1, e2) = ok := bool(e1 = e2) END\n");
		write(new File(project, "Colors.mch"), "MACHINE Colors\nSETS CLR = {cyan, magenta}\nEND\n");
		write(new File(project, "Colors_i.imp"), "IMPLEMENTATION Colors_i\nREFINES Colors\nEND\n");
		File java = generate(project, g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) {\n"
				+ " System.out.print(new Feat().run() + \" \" + new Feat().colors()); } }\n");
		// succ(mat(2,3)) = 8, aa = 4 ** 2, zt(0) = 5, pp.pv = 4 (only if same(300, 300)); pred(bydir(south) * 2) = 7
		assertEquals("33 7", compileAndRun(java, "Probe"));
	}

	/** Writes Ex, whose ex(kk, aa) gives for kk = 0..5 an expression the generators once wrote with another meaning. */
	static File writeExpressions(File project) throws IOException {
		write(new File(project, "Ex.mch"), "MACHINE Ex\nOPERATIONS rr <-- ex(kk, aa) = PRE kk : NAT & aa : NAT THEN rr :: INT END\nEND\n");
		// kk selects one of six expressions: 0 to 4 through the CASE branches, and anything else
		// through the ELSE branch.
		write(new File(project, "Ex_i.imp"), "IMPLEMENTATION Ex_i\nREFINES Ex\nOPERATIONS rr <-- ex(kk, aa) = CASE kk OF\n"
				+ "EITHER 0 THEN rr := 100 / (10 / 5) OR 1 THEN rr := aa mod (5 * 2) OR 2 THEN rr := (aa - 5) / 4 OR 3 THEN rr := aa / 2\n"
				+ "OR 4 THEN rr := -(-aa) + aa ELSE IF FALSE = bool(aa = 3) THEN rr := 1 ELSE rr := 0 END END END\nEND\n");
		// with aa = 17: 100 / (10 / 5) = 50, 17 mod 10 = 7, 12 / 4 = 3, 17 / 2 = 8, 17 + 17, FALSE = FALSE
		return project;
	}

	@Test
	public void expressionsKeepTheirBMeaning() throws Exception {
		File java = generate(writeExpressions(tmp.newFolder("ex")), g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) {\n"
				+ " for (int k = 0; k < 6; k++) System.out.print(new Ex().ex(k, 17) + \" \"); } }\n");
		// For k = 4, -(-17) + 17 = 34. For k = 5, bool(17 = 3) is FALSE, so the comparison holds
		// and rr is 1.
		assertEquals("50 7 3 8 34 1 ", compileAndRun(java, "Probe"));
	}

	/** Writes Val, whose zc on 0..2 is valued with the computed index one, and mc on (7 mod 5)..3: pick(kk) = zc(kk) * 10 + mc(3). */
	static File writeValuations(File project) throws IOException {
		// 7 mod 5 = 2, so mc is defined on 2..3, and zc is valued at index one, which equals 1.
		write(new File(project, "Val.mch"), "MACHINE Val\nCONCRETE_CONSTANTS one, zc, mc\nPROPERTIES one : NAT & one = 1 & zc : (0..2) --> INT & mc : ((7 mod 5)..3) --> INT\n"
				+ "OPERATIONS rr <-- pick(kk) = PRE kk : 0..2 THEN rr :: INT END\nEND\n");
		write(new File(project, "Val_i.imp"), "IMPLEMENTATION Val_i\nREFINES Val\nVALUES one = 1; zc = {0 |-> 5, one |-> 6, 2 |-> 7}; mc = {2 |-> 8, 3 |-> 9}\n"
				+ "OPERATIONS rr <-- pick(kk) = rr := zc(kk) * 10 + mc(3)\nEND\n");
		return project;
	}

	@Test
	public void arraysValuedWithAComputedIndexReadBack() throws Exception {
		File java = generate(writeValuations(tmp.newFolder("val")), g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) {\n"
				+ " for (int k = 0; k < 3; k++) System.out.print(new Val().pick(k) + \" \"); } }\n");
		// zc gives 5, 6 and 7 for kk = 0, 1 and 2, times 10 plus mc(3) = 9.
		assertEquals("59 69 79 ", compileAndRun(java, "Probe"));
	}

	/**
	 * Whole array from a constant and record from a record, then changed: go = base(1) * 10 + r1'aa.
	 * bump(ii) counts in cnt, indexed by the deferred set ITEM valued 1..4: bump(4) = 1.
	 */
	static void writeAliasProject(File project) throws IOException {
		write(new File(project, "Alias.mch"), "MACHINE Alias\nSETS ITEM\nCONCRETE_CONSTANTS base\nPROPERTIES base : (1..3) --> NAT\n"
				+ "CONCRETE_VARIABLES tab, r1, r2, cnt\nINVARIANT tab : (1..3) --> NAT & r1 : struct(aa : NAT) & r2 : struct(aa : NAT) & cnt : ITEM --> NAT\n"
				+ "INITIALISATION tab := (1..3) * {0} || r1 := rec(aa : 0) || r2 := rec(aa : 0) || cnt := ITEM * {0}\n"
				+ "OPERATIONS rr <-- go = rr :: NAT; rr <-- bump(ii) = PRE ii : ITEM THEN rr :: NAT END END\n");
		// ITEM is valued 1..4 and base maps 1, 2, 3 to 4, 5, 6. r1 starts with aa = 7, which go
		// reads back after r2 := r1 and the change to r2'aa.
		write(new File(project, "Alias_i.imp"), "IMPLEMENTATION Alias_i\nREFINES Alias\nVALUES ITEM = 1..4; base = {1 |-> 4, 2 |-> 5, 3 |-> 6}\n"
				+ "INITIALISATION tab := (1..3) * {0}; r1 := rec(aa : 7); r2 := rec(aa : 0); cnt := ITEM * {0}\n"
				+ "OPERATIONS rr <-- go = BEGIN tab := base; tab(1) := 99; r2 := r1; r2'aa := 8; rr := base(1) * 10 + r1'aa END;\n"
				+ "rr <-- bump(ii) = BEGIN cnt(ii) := cnt(ii) + 1; rr := cnt(ii) END\nEND\n");
	}

	@Test
	public void wholeArrayAndRecordAssignmentsCopyTheValue() throws Exception {
		File project = tmp.newFolder("alias");
		writeAliasProject(project);
		File java = generate(project, g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) { System.out.print(new Alias().go() + \" \" + new Alias().bump(4)); } }\n");
		// 47 holds only while base(1) stays 4 and r1'aa stays 7, and bump(4) counts from 0 on a
		// new Alias.
		assertEquals("47 1", compileAndRun(java, "Probe"));
	}

	/** Writes Nest, whose constant rows has three rows of two: at(ii, jj) gives ii * 10 + jj; pick(kk) values zv by a couple set in the operation and gives zv(kk) = kk + 4. */
	static void writeNestedProject(File project) throws IOException {
		write(new File(project, "Nest.mch"), "MACHINE Nest\nCONCRETE_CONSTANTS rows\nPROPERTIES rows : (1..3) --> ((1..2) --> NAT)\n"
				+ "CONCRETE_VARIABLES zv\nINVARIANT zv : (0..2) --> INT\nINITIALISATION zv := (0..2) * {0}\n"
				+ "OPERATIONS rr <-- at(ii, jj) = PRE ii : 1..3 & jj : 1..2 THEN rr :: NAT END;\n"
				+ "rr <-- pick(kk) = PRE kk : 0..2 THEN rr :: INT END\nEND\n");
		// rows is a constant of three rows, each a map from 1..2. at copies row ii into the local
		// rw and reads column jj from it.
		write(new File(project, "Nest_i.imp"), "IMPLEMENTATION Nest_i\nREFINES Nest\n"
				+ "VALUES rows = {1 |-> {1 |-> 11, 2 |-> 12}, 2 |-> {1 |-> 21, 2 |-> 22}, 3 |-> {1 |-> 31, 2 |-> 32}}\n"
				+ "INITIALISATION zv := (0..2) * {0}\n"
				+ "OPERATIONS rr <-- at(ii, jj) = VAR rw IN rw := rows(ii); rr := rw(jj) END;\n"
				+ "rr <-- pick(kk) = BEGIN zv := {0 |-> 4, 1 |-> 5, 2 |-> 6}; rr := zv(kk) END\nEND\n");
	}

	@Test
	public void arrayOfArraysConstantHasItsShape() throws Exception {
		File project = tmp.newFolder("nest");
		writeNestedProject(project);
		File java = generate(project, g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) { System.out.print(new Nest().at(3, 2) + \" \" + new Nest().at(1, 1)); } }\n");
		// at(3, 2) = 32 and at(1, 1) = 11, so each row keeps its own two values in order.
		assertEquals("32 11", compileAndRun(java, "Probe"));
	}

	@Test
	public void referenceNamesDoNotCollideWithData() throws Exception {
		File project = tmp.newFolder("refs");
		write(new File(project, "Top.mch"), "MACHINE Top\nCONCRETE_VARIABLES cnt, cnt_ref\nINVARIANT cnt : NAT & cnt_ref : NAT\nINITIALISATION cnt := 1 || cnt_ref := 2\n"
				+ "OPERATIONS rr <-- run = rr :: NAT END\n");
		// Top has variables cnt and cnt_ref and imports the machine Cnt. Sub takes a parameter
		// named cnt, and Top passes 5 for it.
		write(new File(project, "Top_i.imp"), "IMPLEMENTATION Top_i\nREFINES Top\nIMPORTS Cnt, Sub(5)\nINITIALISATION cnt := 1; cnt_ref := 2\n"
				+ "OPERATIONS rr <-- run = VAR aa, bb IN aa <-- get; bb <-- twice; rr := cnt + cnt_ref + aa + bb END END\n");
		write(new File(project, "Cnt.mch"), "MACHINE Cnt\nOPERATIONS rr <-- get = rr :: NAT END\n");
		write(new File(project, "Cnt_i.imp"), "IMPLEMENTATION Cnt_i\nREFINES Cnt\nOPERATIONS rr <-- get = rr := 10 END\n");
		// Inside Sub, cnt is its parameter while it also sees the machine Cnt, so twice = 5 * 2
		// must use the parameter.
		write(new File(project, "Sub.mch"), "MACHINE Sub(cnt)\nCONSTRAINTS cnt : NAT\nSEES Cnt\nOPERATIONS rr <-- twice = rr :: NAT END\n");
		write(new File(project, "Sub_i.imp"), "IMPLEMENTATION Sub_i(cnt)\nREFINES Sub\nSEES Cnt\nOPERATIONS rr <-- twice = rr := cnt * 2 END\n");
		File java = generate(project, g -> {});
		write(new File(java, "Probe.java"), "public class Probe { public static void main(String[] a) { System.out.print(new Top().run()); } }\n");
		// cnt + cnt_ref + get + twice = 1 + 2 + 10 + 5 * 2
		assertEquals("23", compileAndRun(java, "Probe"));
	}

	@Test
	public void accessPolicyRefusesClassesOutsideTheProject() throws Exception {
		// Access policy 101 applies to Tally only, and the generator field then holds the rights
		// computed for it.
		File java = generate("counter", g -> g.setAccessPolicy(new ArrayList<ClassAccessPolicy>(
				Arrays.asList(new ClassAccessPolicy("Tally", 101)))));
		assertEquals(Arrays.asList("MainClass"), generator.getProjectConstructorAccessRight().get("Tally"));
		assertTrue(generator.getProjectMethodAccessRight().get("Tally").contains("Tally"));
		write(new File(java, "Intruder.java"),
				"public class Intruder { public static void main(String[] a) { new Tally().total(); } }\n");
		// MainClass passes the checks and prints nothing. Intruder constructs Tally and calls
		// total, which yields both refusal lines while the child still exits normally.
		assertEquals("", compileAndRun(java, "MainClass"));
		String refused = compileAndRun(java, "Intruder");
		assertTrue(refused, refused.contains("Class Intruder cannot create instance of class Tally"));
		assertTrue(refused, refused.contains("Method total cannot be called from class Intruder"));
	}

	@Test
	public void modificationPolicyReportsAMethodAddedToTheClass() throws Exception {
		File java = generate("counter", g -> g.setModificationPolicy(new ArrayList<ClassModificationPolicy>(Arrays.asList(
				new ClassModificationPolicy("Tally", ClassElementModificationPolicy.constant,
						ClassElementModificationPolicy.free, ClassElementModificationPolicy.free)))));
		assertEquals("", compileAndRun(java, "MainClass"));
		File tally = new File(java, "Tally.java");
		String source = read(tally);
		// A public method is added just before the last closing brace of Tally.java. The
		// recompiled program then prints its signature as forbidden when MainClass runs.
		write(tally, source.substring(0, source.lastIndexOf('}')) + "public int extra(int x) { return x; }\n}\n");
		String refused = compileAndRun(java, "MainClass");
		assertTrue(refused, refused.contains("Forbidden method: public int extra [int]"));
	}

	@Test
	public void excludedWordsRenameIdentifiers() throws Exception {
		// "count" and "run" are excluded, so the variable becomes count_data and the operation
		// becomes run_op.
		File java = generate("demo", g -> g.setJavaExcludedWords(new ArrayList<String>(Arrays.asList("count", "run"))));
		String main = read(new File(java, "Main.java"));
		assertTrue(main, main.contains("int count_data;"));
		assertTrue(main, main.contains("public void run_op()"));
		assertFalse(main, main.contains(" count;"));
		// The renamed program still prints the demo's own output "1hitrue".
		assertEquals("1hitrue", compileAndRun(java, "MainClass"));
	}
}
