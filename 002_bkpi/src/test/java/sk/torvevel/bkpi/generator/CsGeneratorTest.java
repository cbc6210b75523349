/*
 * Generates C# from B projects with the same setup MainWindow uses, then compiles the output with
 * mcs together with ArrayUtils.cs and a small driver and runs it under mono. generator builds a
 * parser and a CsGenerator and gives it the default excluded words, modification policy and access
 * policy for Csharp. Tests either call generate or adjust the generator first, then pass the
 * output folder to compileAndRun and compare stdout. Several B projects are written by
 * JavaGeneratorTest's static helpers, so both languages are held to the same expected output.
 */
package sk.torvevel.bkpi.generator;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.torvevel.bkpi.extensions.AccessPolicyManager;
import sk.torvevel.bkpi.extensions.ClassAccessPolicy;
import sk.torvevel.bkpi.extensions.ClassElementModificationPolicy;
import sk.torvevel.bkpi.extensions.ClassModificationPolicy;
import sk.torvevel.bkpi.extensions.ExcludedWordsManager;
import sk.torvevel.bkpi.extensions.ModificationPolicyManager;
import sk.torvevel.bkpi.parser.ProjectParser;

/**
 * Generates C# from B projects as MainWindow does, compiles the output with mcs together with
 * ArrayUtils.cs and a driver, and runs it under mono.
 */
public class CsGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CsGenerator generator(File project) throws Exception {
		ProjectParser parser = new ProjectParser(project);
		// Library machines are looked up under BasicMachines/MCH, the same path JavaGeneratorTest
		// uses.
		parser.setLibraries("BasicMachines/MCH");
		CsGenerator generator = new CsGenerator(parser.parseProject(new Hashtable<String, String>()), new File(project, "c#"));
		// The C# word list is reset before new words are set, so words set for one test do not
		// carry into the next generator.
		generator.ResetCsExcludedWords();
		generator.setCsExcludedWords(new ExcludedWordsManager().getExcludedWords("Csharp"));
		generator.setModificationPolicy(new ModificationPolicyManager().getLanguageModificationPolicy("Csharp"));
		generator.setAccessPolicy(new AccessPolicyManager().getAccessPolicy("Csharp"));
		return generator;
	}

	private File generate(File project) throws Exception {
		generator(project).generateCsCode(new StringWriter());
		return new File(project, "c#");
	}

	/** Compiles every generated file with ArrayUtils.cs and the driver, runs it, returns stdout. */
	private String compileAndRun(File cs, String driver) throws Exception {
		// Driver.cs is written before the folder is listed, so the loop below passes it to mcs
		// with the generated files.
		Files.write(cs.toPath().resolve("Driver.cs"), driver.getBytes(StandardCharsets.UTF_8));
		// -main:Driver makes the driver's Main the entry point even if a generated class also has
		// one.
		List<String> mcs = new ArrayList<String>(Arrays.asList("mcs", "-main:Driver", "-out:" + new File(cs, "run.exe"),
				new File("../001_part/src/main/cs/ArrayUtils.cs").getAbsolutePath()));
		for (File f : cs.listFiles())
			if (f.getName().endsWith(".cs"))
				mcs.add(f.getAbsolutePath());
		String compiled = run(mcs);
		assertFalse("mcs: " + compiled, compiled.startsWith("exit"));
		String out = run(Arrays.asList("mono", new File(cs, "run.exe").getAbsolutePath()));
		assertFalse("mono: " + out, out.startsWith("exit"));
		return out;
	}

	/**
	 * stderr is merged into stdout. The output is read to the end before waitFor, so the child
	 * cannot stall on a full pipe. A non-zero exit comes back prefixed with "exit" and its code,
	 * which callers check with startsWith.
	 */
	private String run(List<String> command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() == 0 ? out : "exit " + process.exitValue() + ": " + out;
	}

	private File copy(String example) throws IOException {
		// Each call makes a new folder, so one example can be copied more than once in a single
		// test.
		File to = tmp.newFolder();
		for (File f : new File("../examples", example).listFiles())
			Files.copy(f.toPath(), to.toPath().resolve(f.getName()));
		return to;
	}

	@Test
	public void counterRunsAsItsBSays() throws Exception {
		File cs = generate(copy("counter"));
		assertTrue(new File(cs, "MainClass.cs").exists());
		String out = compileAndRun(cs, "public class Driver { public static void Main() {\n"
				+ "Tally t = new Tally();\n"
				+ "System.Console.WriteLine(t.run() + \" \" + t.hist_at(3) + \" \" + t.total());\n"
				+ "System.Console.WriteLine(t.classify(1) + \" \" + t.classify(5) + \" \" + t.classify(9) + \" \" + t.count_to(4));\n"
				+ "} }\n");
		assertEquals("55 9 55\n1 2 3 4\n", out);
	}

	@Test
	public void accessAndStructurePoliciesAreCheckedByReflection() throws Exception {
		File project = copy("counter");
		CsGenerator generator = generator(project);
		// Policies built without a class name, one per kind: all modification parts constant and
		// access value 101.
		generator.setModificationPolicy(new ArrayList<ClassModificationPolicy>(Arrays.asList(new ClassModificationPolicy(
				ClassElementModificationPolicy.constant, ClassElementModificationPolicy.constant, ClassElementModificationPolicy.constant))));
		generator.setAccessPolicy(new ArrayList<ClassAccessPolicy>(Arrays.asList(new ClassAccessPolicy(101))));
		generator.generateCsCode(new StringWriter());
		// After generation, Tally may be constructed only by MainClass and Counter only by Tally.
		assertEquals(Arrays.asList("MainClass"), generator.getProjectConstructorAccessRight().get("Tally"));
		assertEquals(Arrays.asList("Tally"), generator.getProjectConstructorAccessRight().get("Counter"));
		// The launcher and the classes of the project pass the checks, the driver does not; the
		// structure checks find what was generated, so they print nothing.
		String out = compileAndRun(new File(project, "c#"), "public class Driver { public static void Main() {\n"
				+ "MainClass.Main(null);\n"
				+ "System.Console.WriteLine(new Tally().count_to(2));\n} }\n");
		// The refusal lines are printed and count_to still returns 2, so the checks report a
		// violation without stopping the call.
		assertEquals("Class Driver cannot create instance of class Tally\nMethod count_to cannot be called from class Driver\n2\n", out);
	}

	@Test
	public void expressionsKeepTheirBMeaning() throws Exception {
		// The expected string is the same as in JavaGeneratorTest, one value for each kk from 0 to
		// 5 with aa = 17.
		String out = compileAndRun(generate(JavaGeneratorTest.writeExpressions(tmp.newFolder())), "public class Driver { public static void Main() {\n"
				+ "for (int k = 0; k < 6; k++) System.Console.Write(new Ex().ex(k, 17) + \" \");\n} }\n");
		assertEquals("50 7 3 8 34 1 ", out);
	}

	@Test
	public void arraysValuedWithAComputedIndexReadBack() throws Exception {
		String out = compileAndRun(generate(JavaGeneratorTest.writeValuations(tmp.newFolder())), "public class Driver { public static void Main() {\n"
				+ "for (int k = 0; k < 3; k++) System.Console.Write(new Val().pick(k) + \" \");\n} }\n");
		// pick(kk) = zc(kk) * 10 + mc(3), where mc(3) = 9, giving 59, 69 and 79.
		assertEquals("59 69 79 ", out);
	}

	@Test
	public void csKeywordsInBAreRenamedAndMatricesIndexed() throws Exception {
		File project = tmp.newFolder();
		// lock, mat and rc are variables and the operation is named checked with parameter params
		// and result object. lock, checked, params and object are C# keywords, and the driver
		// reaches the operation as checked_op.
		Files.write(project.toPath().resolve("Base.mch"), ("MACHINE Base\nSETS CLR = {cy, mg}\nCONCRETE_CONSTANTS tb\nPROPERTIES tb : (1..2)*(0..1) --> NAT\n"
				+ "CONCRETE_VARIABLES lock, mat, rc\nINVARIANT lock : NAT & mat : (1..2)*(1..3) --> NAT & rc : struct(cc : CLR, nn : NAT)\n"
				+ "INITIALISATION lock := 0 || mat := (1..2)*(1..3)*{0} || rc := rec(cc : mg, nn : 0)\nOPERATIONS\n\tobject <-- checked(params) = PRE params : NAT THEN lock := params || object :: NAT END\nEND\n").getBytes());
		Files.write(project.toPath().resolve("Base_i.imp"), ("IMPLEMENTATION Base_i\nREFINES Base\nVALUES tb = {(1|->0)|->3, (1|->1)|->4, (2|->0)|->5, (2|->1)|->6}\n"
				+ "INITIALISATION lock := 0; mat := (1..2)*(1..3)*{0}; rc := rec(cc : mg, nn : 0)\nOPERATIONS\n"
				+ "\tobject <-- checked(params) = BEGIN lock := params; mat(2,3) := 7; mat(1,3) := 1; object := lock + 1 + mat(2,3) * 10 + mat(1,3) + tb(2,1) * 100 END\nEND\n").getBytes());
		// The parameter ELEM makes Eq generic, so the driver instantiates it as Eq<int>.
		Files.write(project.toPath().resolve("Eq.mch"), "MACHINE Eq(ELEM)\nOPERATIONS ok <-- same(e1, e2) = PRE e1 : ELEM & e2 : ELEM THEN ok := bool(e1 = e2) END END\n".getBytes());
		Files.write(project.toPath().resolve("Eq_i.imp"), "IMPLEMENTATION Eq_i(ELEM)\nREFINES Eq\nOPERATIONS ok <-- same(e1, e2) = ok := bool(e1 = e2) END\n".getBytes());
		String out = compileAndRun(generate(project), "public class Driver { public static void Main() {\n"
				+ "System.Console.WriteLine(new Base().checked_op(41) + \" \" + new Eq<int>().same(300, 300));\n} }\n");
		// 41 + 1, mat(2,3) = 7 in its own row, mat(1,3) = 1, tb(2,1) = 6
		assertEquals("713 True\n", out);
	}

	@Test
	public void wholeArrayAndRecordAssignmentsCopyTheValue() throws Exception {
		File project = tmp.newFolder();
		JavaGeneratorTest.writeAliasProject(project);
		// go = 4 * 10 + 7 = 47 only if tab(1) := 99 leaves base alone and r2'aa := 8 leaves r1
		// alone. bump(4) on a fresh Alias gives 1.
		assertEquals("47 1\n", compileAndRun(generate(project), "public class Driver { public static void Main() {\n"
				+ "System.Console.WriteLine(new Alias().go() + \" \" + new Alias().bump(4));\n} }\n"));
	}
}
