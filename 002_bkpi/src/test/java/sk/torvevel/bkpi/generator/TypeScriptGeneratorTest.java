/*
 * Generates TypeScript from B projects, compiles it with tsc and runs it with node, then checks
 * the printed values against results traced by hand from the B; some tests inspect the generated
 * files and the generator's access maps instead. The generate helper optionally copies an example
 * into the project folder, parses it with the library machines, applies the language's default
 * policies and then the test's overrides, and writes into projectDir/typescript. Before compiling,
 * each test that runs code copies ArrayUtils.ts into that folder and adds a driver.ts. The run
 * helper executes tsc and node with a 120-second limit and asserts a zero exit. tsc and node must
 * be on the PATH.
 */
package sk.torvevel.bkpi.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.torvevel.bkpi.extensions.AccessPolicyManager;
import sk.torvevel.bkpi.extensions.ClassAccessPolicy;
import sk.torvevel.bkpi.extensions.ClassElementModificationPolicy;
import sk.torvevel.bkpi.extensions.ClassModificationPolicy;
import sk.torvevel.bkpi.extensions.CompiledImplementationManager;
import sk.torvevel.bkpi.extensions.ModificationPolicyManager;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.parser.ProjectParser;

/**
 * Every test creates its own folder under the temporary root, so the fixed "typescript" output
 * name never clashes between tests.
 */
public class TypeScriptGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies an example, parses it with the library machines and generates as MainWindow does. */
	private TypeScriptGenerator generate(String example, File projectDir, ArrayList<String> excludedWords, Consumer<TypeScriptGenerator> configure) throws Exception {
		// A null example copies nothing, for tests that write their own machines. Copying happens
		// after any files the test wrote, and REPLACE_EXISTING lets an example file of the same
		// name replace them.
		for (File f : example == null ? new File[0] : new File("../examples/" + example).listFiles())
			Files.copy(f.toPath(), new File(projectDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		ProjectParser parser = new ProjectParser(projectDir);
		parser.setLibraries("BasicMachines/MCH");
		Project project = parser.parseProject(new CompiledImplementationManager().AllMachineImplementationPairs("TypeScript"));
		TypeScriptGenerator generator = new TypeScriptGenerator(project, new File(projectDir, "typescript"));
		generator.resetJavaExcludedWords();
		generator.setJavaExcludedWords(excludedWords);
		generator.setModificationPolicy(new ModificationPolicyManager().getLanguageModificationPolicy("TypeScript"));
		generator.setAccessPolicy(new AccessPolicyManager().getAccessPolicy("TypeScript"));
		// The callback runs after the defaults, so a test's access or modification policy replaces
		// the language default. The generator is returned so a test can read its access maps.
		configure.accept(generator);
		generator.generateTypeScriptCode(new StringWriter());
		return generator;
	}

	/**
	 * Used for both tsc and node. The output is read to the end before waiting, so a process
	 * cannot stall on a full pipe.
	 */
	private static String run(File dir, String... command) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		// The timeout is checked before exitValue, which would throw if the process were still
		// running.
		assertTrue("timeout: " + Arrays.toString(command), p.waitFor(120, TimeUnit.SECONDS));
		// The command and its full output form the assertion message, so a compile error or
		// runtime exception appears in the test report.
		assertEquals(Arrays.toString(command) + "\n" + output, 0, p.exitValue());
		return output;
	}

	/**
	 * Generated classes compile with tsc beside ArrayUtils.ts and compute what Tally's B says, and
	 * what Top's, which imports Lim and Counter, says.
	 */
	@Test
	public void counterProjectCompilesAndRunsInNode() throws Exception {
		File projectDir = tmp.newFolder("counter");
		// These machines are written before the counter example is copied in, so the combined
		// project has Lim, Top and the example's machines together.
		Files.writeString(projectDir.toPath().resolve("Lim.mch"), "MACHINE Lim\nCONCRETE_CONSTANTS lim, l2\nPROPERTIES lim : NAT & lim = 5 & l2 : NAT & l2 = lim + 1\n"
				+ "CONCRETE_VARIABLES lv\nINVARIANT lv : NAT\nINITIALISATION lv := 2\nEND\n");
		Files.writeString(projectDir.toPath().resolve("Lim_i.imp"), "IMPLEMENTATION Lim_i\nREFINES Lim\nVALUES lim = 5; l2 = lim + 1\nINITIALISATION lv := 2\nEND\n");
		Files.writeString(projectDir.toPath().resolve("Top.mch"), "MACHINE Top\nCONCRETE_VARIABLES paid, rr\nINVARIANT paid : NAT & rr : struct(pos : struct(xx : NAT, yy : NAT), nn : NAT)\n"
				+ "INITIALISATION paid := 0 || rr := rec(pos : rec(xx : 1, yy : 2), nn : 0)\nOPERATIONS tt <-- run = tt :: NAT END\n");
		Files.writeString(projectDir.toPath().resolve("Top_i.imp"), "IMPLEMENTATION Top_i\nREFINES Top\nIMPORTS Lim, cc.Counter\n"
				+ "INITIALISATION paid := 0; rr := rec(pos : rec(xx : 1, yy : 2), nn : 0)\nOPERATIONS tt <-- run = BEGIN cc.inc; paid <-- cc.current; rr'pos'xx := lim;\n"
				+ "tt := paid + cc.value * 10 + rr'pos'xx * 100 + l2 * 1000 + lv * 10000 END\nEND\n");
		generate("counter", projectDir, new ArrayList<String>(), g -> {});
		File out = new File(projectDir, "typescript");
		Files.copy(new File("../001_part/src/main/ts/ArrayUtils.ts").toPath(), new File(out, "ArrayUtils.ts").toPath());
		Files.writeString(new File(out, "driver.ts").toPath(), String.join("\n",
				"import Tally from \"./Tally\";",
				"import Top from \"./Top\";",
				"const t = new Tally();",
				"console.log([t.run(), t.hist_at(3), t.total(), t.classify(1), t.classify(5), t.classify(9), t.count_to(4), new Top().run()].join(\" \"));"));
		// CommonJS output lets node run js/driver.js directly. Unlike compileAndRun, this list has
		// no --strict flag. Every .ts file in the folder is compiled, including ArrayUtils.ts and
		// the driver.
		List<String> tsc = new ArrayList<String>(Arrays.asList("tsc", "--target", "es2020", "--module", "commonjs", "--outDir", "js"));
		for (String name : out.list())
			if (name.endsWith(".ts"))
				tsc.add(name);
		run(out, tsc.toArray(new String[0]));
		// run -> 55, hist_at(3) -> 9, total -> 55, classify(1/5/9) -> 1/2/3, count_to(4) -> 4;
		// Top's run: paid = 1, cc.value = 1, rr'pos'xx = lim = 5, l2 = 6, lv = 2
		assertEquals("55 9 55 1 2 3 4 26511\n", run(out, "node", "js/driver.js"));
	}

	@Test
	public void wholeArrayAndRecordAssignmentsCopyTheValue() throws Exception {
		File projectDir = tmp.newFolder("alias");
		JavaGeneratorTest.writeAliasProject(projectDir);
		generate(null, projectDir, new ArrayList<String>(), g -> {});
		File out = new File(projectDir, "typescript");
		Files.copy(new File("../001_part/src/main/ts/ArrayUtils.ts").toPath(), new File(out, "ArrayUtils.ts").toPath());
		Files.writeString(new File(out, "driver.ts").toPath(), "import Alias from \"./Alias\";\nconsole.log(new Alias().go(), new Alias().bump(4));\n");
		// Only Alias.ts and the driver are named; tsc also compiles any file they import.
		run(out, "tsc", "--target", "es2020", "--module", "commonjs", "--outDir", "js", "Alias.ts", "driver.ts");
		assertEquals("47 1\n", run(out, "node", "js/driver.js"));
	}

	/** Compiles every generated file with tsc beside ArrayUtils.ts and a driver, and returns what the driver prints. */
	private String compileAndRun(File projectDir, String driver) throws Exception {
		File out = new File(projectDir, "typescript");
		Files.copy(new File("../001_part/src/main/ts/ArrayUtils.ts").toPath(), new File(out, "ArrayUtils.ts").toPath());
		Files.writeString(new File(out, "driver.ts").toPath(), driver);
		List<String> tsc = new ArrayList<String>(Arrays.asList("tsc", "--strict", "--target", "es2020", "--module", "commonjs", "--outDir", "js"));
		for (String name : out.list())
			if (name.endsWith(".ts"))
				tsc.add(name);
		run(out, tsc.toArray(new String[0]));
		return run(out, "node", "js/driver.js");
	}

	/** Top imports Hold (which imports Cfg and promotes its setc) and Mid, which sees Cfg and calls
	 *  its own local operation dbl; Cfg's variable cfg makes the reference name differ by module.
	 *  Top's operation hold is named like its reference to Hold, whose bump it promotes and hv it reads. */
	@Test
	public void localOperationCallAndSeenMachineTwoImportsAway() throws Exception {
		Path dir = tmp.newFolder("deep").toPath();
		Files.writeString(dir.resolve("Cfg.mch"), "MACHINE Cfg\nCONCRETE_VARIABLES cfg\nINVARIANT cfg : NAT\nINITIALISATION cfg := 7\nOPERATIONS setc(nn) = PRE nn : NAT THEN cfg := nn END\nEND\n");
		Files.writeString(dir.resolve("Cfg_i.imp"), "IMPLEMENTATION Cfg_i\nREFINES Cfg\nINITIALISATION cfg := 7\nOPERATIONS setc(nn) = cfg := nn\nEND\n");
		Files.writeString(dir.resolve("Hold.mch"), "MACHINE Hold\nCONCRETE_VARIABLES hv\nINVARIANT hv : NAT\nINITIALISATION hv := 2\n"
				+ "OPERATIONS setc(nn) = PRE nn : NAT THEN skip END; bump = hv := hv + 1\nEND\n");
		// Hold declares setc and promotes it from Cfg, so calling setc on Top reaches Cfg's
		// variable cfg through Hold.
		Files.writeString(dir.resolve("Hold_i.imp"), "IMPLEMENTATION Hold_i\nREFINES Hold\nIMPORTS Cfg\nPROMOTES setc\nINITIALISATION hv := 2\nOPERATIONS bump = hv := hv + 1\nEND\n");
		Files.writeString(dir.resolve("Mid.mch"), "MACHINE Mid\nSEES Cfg\nOPERATIONS rr <-- rd = rr :: NAT\nEND\n");
		Files.writeString(dir.resolve("Mid_i.imp"), "IMPLEMENTATION Mid_i\nREFINES Mid\nSEES Cfg\nLOCAL_OPERATIONS dd <-- dbl(xx) = PRE xx : NAT THEN dd :: NAT END\n"
				+ "OPERATIONS dd <-- dbl(xx) = dd := xx * 2; rr <-- rd = rr <-- dbl(cfg)\nEND\n");
		Files.writeString(dir.resolve("Top.mch"), "MACHINE Top\nOPERATIONS rr <-- hold = rr :: NAT; bump = skip\nEND\n");
		Files.writeString(dir.resolve("Top_i.imp"), "IMPLEMENTATION Top_i\nREFINES Top\nIMPORTS Hold, Mid\nPROMOTES bump\nOPERATIONS rr <-- hold = BEGIN setc(5); rr <-- rd; rr := rr + hv * 100 END\nEND\n");
		generate(null, dir.toFile(), new ArrayList<String>(), g -> {});
		// setc(5) then dbl(5) = 10, and hv = 3 after bump
		assertEquals("310\n", compileAndRun(dir.toFile(), "import Top from \"./Top\";\nconst t = new Top();\nt.bump();\nconsole.log(t.hold());\n"));
	}

	/** Top's constant lim is Lim's (imported), kk its own; View sees Top and reads both. */
	@Test
	public void constantOfAnImportedMachineIsReadThroughIt() throws Exception {
		// Reuses the JavaScript test's project, so both generators must agree: tr = 5*10 + 3 = 53
		// and vw = 5 + 3*100 = 305.
		File projectDir = JavaScriptGeneratorTest.writeImportedConstant(tmp.newFolder("cst"));
		generate(null, projectDir, new ArrayList<String>(), g -> {});
		assertEquals("53 305\n", compileAndRun(projectDir, "import Top from \"./Top\";\nimport View from \"./View\";\nconsole.log(new Top().tr(), new View(new Top()).vw());\n"));
	}

	/** Excluded words rename a clashing machine and operation, and the access maps follow the new names. */
	@Test
	public void excludedWordsRenameClassAndCallsAndAccessMapsFollow() throws Exception {
		File projectDir = tmp.newFolder("counter");
		// The excluded words Counter and inc clash with a machine and an operation in the counter
		// example.
		TypeScriptGenerator generator = generate("counter", projectDir, new ArrayList<String>(Arrays.asList("Counter", "inc")),
				g -> g.setAccessPolicy(new ArrayList<ClassAccessPolicy>(Arrays.asList(new ClassAccessPolicy(100)))));
		Path out = new File(projectDir, "typescript").toPath();
		// The renamed machine is written only as Counter_mch.ts, and its operation inc becomes
		// inc_op.
		assertFalse(Files.exists(out.resolve("Counter.ts")));
		assertTrue(Files.readString(out.resolve("Counter_mch.ts")).contains("public inc_op()"));
		String tally = Files.readString(out.resolve("Tally.ts"));
		// The caller in Tally must use the new class name and the new method name, through the
		// field #cnt.
		assertTrue(tally.contains("new Counter_mch()") && tally.contains("this.#cnt.inc_op();"));
		// The access maps are keyed by the renamed class name, and each value lists the classes
		// allowed to construct or call into it.
		assertEquals(Arrays.asList("Tally"), generator.getProjectConstructorAccessRight().get("Counter_mch"));
		assertEquals(Arrays.asList("MainClass"), generator.getProjectConstructorAccessRight().get("Tally"));
		// Both maps must cover exactly the same set of classes.
		assertEquals(generator.getProjectConstructorAccessRight().keySet(), generator.getProjectMethodAccessRight().keySet());
		assertTrue(generator.getProjectMethodAccessRight().get("Limits").containsAll(Arrays.asList("Counter_mch", "Tally", "Limits", "MainClass")));
	}

	/** With the Code access policy and CONSTANT structure policies (Tally gets a method by hand), the
	 *  launcher runs with no refusal and the structure check reports the method; a class outside the
	 *  project is refused. */
	@Test
	public void policiesRefuseAnIntruderAndReportAnAddedMethod() throws Exception {
		File projectDir = tmp.newFolder("counter");
		ClassElementModificationPolicy constant = ClassElementModificationPolicy.constant;
		generate("counter", projectDir, new ArrayList<String>(), g -> {
			// Access policy with argument 1 and a class modification policy whose three elements
			// are all CONSTANT; both replace the defaults set in generate.
			g.setAccessPolicy(new ArrayList<ClassAccessPolicy>(Arrays.asList(new ClassAccessPolicy(1))));
			g.setModificationPolicy(new ArrayList<ClassModificationPolicy>(Arrays.asList(new ClassModificationPolicy(constant, constant, constant))));
		});
		File out = new File(projectDir, "typescript");
		Files.copy(new File("../001_part/src/main/ts/ArrayUtils.ts").toPath(), new File(out, "ArrayUtils.ts").toPath());
		Path tally = out.toPath().resolve("Tally.ts");
		String source = Files.readString(tally);
		// Adds a typed public method just before the last closing brace, so it lands inside the
		// class and still passes --strict.
		Files.writeString(tally, source.substring(0, source.lastIndexOf('}')) + "public extra(x: number) { return x; }\n" + source.substring(source.lastIndexOf('}')));
		Files.writeString(new File(out, "Intruder.ts").toPath(),
				"import Tally from \"./Tally\";\nclass Intruder { run() { return new Tally().total(); } }\nnew Intruder().run();\n");
		List<String> tsc = new ArrayList<String>(Arrays.asList("tsc", "--strict", "--target", "es2020", "--module", "commonjs", "--outDir", "js"));
		for (String name : out.list())
			if (name.endsWith(".ts"))
				tsc.add(name);
		run(out, tsc.toArray(new String[0]));
		// Running MainClass directly must print the added method's report and nothing else.
		assertEquals("Forbidden method: extra, parameters: 1\n", run(out, "node", "js/MainClass.js"));
		// Intruder.ts is compiled with the project but is not a generated class, so constructing
		// Tally and calling total from it must both be refused.
		String refused = run(out, "node", "js/Intruder.js");
		assertTrue(refused, refused.contains("Class Intruder cannot create instance of class Tally\n"));
		assertTrue(refused, refused.contains("Method total cannot be called from class Intruder\n"));
	}

	/** A library machine (BASIC_IO) stays a machine: it is imported and created, but gets no file. */
	@Test
	public void libraryMachineGetsNoFile() throws Exception {
		File projectDir = tmp.newFolder("demo");
		generate("demo", projectDir, new ArrayList<String>(), g -> {});
		File out = new File(projectDir, "typescript");
		// Main.ts and Stack.ts are generated from the demo example.
		assertTrue(new File(out, "Main.ts").exists() && new File(out, "Stack.ts").exists());
		// BASIC_IO is a library machine, so no file is written for it, yet Main still constructs
		// it.
		assertFalse(new File(out, "BASIC_IO.ts").exists());
		assertTrue(Files.readString(new File(out, "Main.ts").toPath()).contains("new BASIC_IO()"));
	}

	/** Constants valued over intervals (see JavaGeneratorTest.writeValuations), one bounded by 7 mod 5, are read back. */
	@Test
	public void arraysValuedOverAModuloBoundReadBack() throws Exception {
		File projectDir = JavaGeneratorTest.writeValuations(tmp.newFolder("val"));
		generate(null, projectDir, new ArrayList<String>(), g -> {});
		File out = new File(projectDir, "typescript");
		Files.writeString(new File(out, "driver.ts").toPath(), "import Val from \"./Val\";\nconsole.log([0, 1, 2].map(k => new Val().pick(k)).join(\" \"));");
		// Compiled without --strict, with only Val.ts and the driver named.
		run(out, "tsc", "--target", "es2020", "--module", "commonjs", "--outDir", "js", "Val.ts", "driver.ts");
		assertEquals("59 69 79\n", run(out, "node", "js/driver.js"));
	}

	/** An array-of-arrays constant and a couple set assigned in an operation compile and read back. */
	@Test
	public void arrayOfArraysConstantAndOperationCoupleSetReadBack() throws Exception {
		File projectDir = tmp.newFolder("nest");
		JavaGeneratorTest.writeNestedProject(projectDir);
		generate(null, projectDir, new ArrayList<String>(), g -> {});
		// at(3, 2) reads the array-of-arrays constant and pick(1) reads the couple set assigned in
		// an operation; the expected 32 and 5 depend on the project from
		// JavaGeneratorTest.writeNestedProject.
		assertEquals("32 5\n", compileAndRun(projectDir, "import Nest from \"./Nest\";\nconsole.log(new Nest().at(3, 2), new Nest().pick(1));"));
	}

	/** B expressions in an inline project (see JavaGeneratorTest.writeExpressions) compute what the B says. */
	@Test
	public void expressionsKeepTheirBMeaning() throws Exception {
		File projectDir = JavaGeneratorTest.writeExpressions(tmp.newFolder("ex"));
		generate(null, projectDir, new ArrayList<String>(), g -> {});
		File out = new File(projectDir, "typescript");
		Files.writeString(new File(out, "driver.ts").toPath(), "import Ex from \"./Ex\";\nconsole.log([0, 1, 2, 3, 4, 5].map(k => new Ex().ex(k, 17)).join(\" \"));");
		run(out, "tsc", "--target", "es2020", "--module", "commonjs", "--outDir", "js", "Ex.ts", "driver.ts");
		// Same driver and expected text as the JavaScript test, so both generators must agree on
		// each ex(k, 17).
		assertEquals("50 7 3 8 34 1\n", run(out, "node", "js/driver.js"));
	}

	/** A constant of three dimensions, whose index tuples nest to the left, is indexed per dimension. */
	@Test
	public void cubeConstantIsIndexedPerDimension() throws Exception {
		File projectDir = tmp.newFolder("cube");
		Files.writeString(projectDir.toPath().resolve("Cube.mch"), "MACHINE Cube\nCONCRETE_CONSTANTS cb\nPROPERTIES cb : (1..2)*(1..2)*(1..2) --> NAT\n"
				+ "OPERATIONS rr <-- at(ii, jj, kk) = PRE ii : 1..2 & jj : 1..2 & kk : 1..2 THEN rr :: NAT END\nEND\n");
		// A maplet such as 1 |-> 2 |-> 1 |-> 121 groups to the left, ((1 |-> 2) |-> 1) |-> 121, so
		// each key nests its first two indices before the third.
		Files.writeString(projectDir.toPath().resolve("Cube_i.imp"), "IMPLEMENTATION Cube_i\nREFINES Cube\nVALUES cb = {1 |-> 1 |-> 1 |-> 111, 1 |-> 1 |-> 2 |-> 112, "
				+ "1 |-> 2 |-> 1 |-> 121, 1 |-> 2 |-> 2 |-> 122, 2 |-> 1 |-> 1 |-> 211, 2 |-> 1 |-> 2 |-> 212, 2 |-> 2 |-> 1 |-> 221, 2 |-> 2 |-> 2 |-> 222}\n"
				+ "OPERATIONS rr <-- at(ii, jj, kk) = rr := cb(ii, jj, kk)\nEND\n");
		generate(null, projectDir, new ArrayList<String>(), g -> {});
		File out = new File(projectDir, "typescript");
		Files.writeString(new File(out, "driver.ts").toPath(), "import Cube from \"./Cube\";\nconsole.log(new Cube().at(1, 2, 1), new Cube().at(2, 1, 2));\n");
		run(out, "tsc", "--strict", "--target", "es2020", "--module", "commonjs", "--outDir", "js", "Cube.ts", "driver.ts");
		// at(1, 2, 1) must give 121 and at(2, 1, 2) must give 212; a mix-up in the order of
		// dimensions would pick a different digit pattern.
		assertEquals("121 212\n", run(out, "node", "js/driver.js"));
	}
}
