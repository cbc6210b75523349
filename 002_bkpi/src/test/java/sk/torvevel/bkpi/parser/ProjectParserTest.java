/*
 * Exercises ProjectParser and the generated Parser on B sources. These are either the demo
 * project, read through a library path, or small .mch and .imp files written into a temporary
 * folder and parsed as a whole project by parse(). Helpers find a machine by name, run the parser
 * on one file with a chosen DependencyResolver, and check that a broken initialisation gives a
 * ProjectParseException with file, line and column. Assertions walk the parsed model by position
 * in each clause, so they depend on the order of declarations in the test sources.
 */
package sk.torvevel.bkpi.parser;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.torvevel.bkpi.model.Module;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.model.b0data.ArrayFieldVariable;
import sk.torvevel.bkpi.model.b0data.RecordFieldVariable;
import sk.torvevel.bkpi.model.clause.DeferredSet;
import sk.torvevel.bkpi.model.clause.EnumeratedSet;
import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.clause.Operation;
import sk.torvevel.bkpi.model.clause.OperationB0;
import sk.torvevel.bkpi.model.component.Component;
import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.expression.IntegerLiteral;
import sk.torvevel.bkpi.model.expression.arithmetical.BinaryArithmeticalExpression;
import sk.torvevel.bkpi.model.instruction.BecomesEqualInstruction;
import sk.torvevel.bkpi.model.instruction.CallupInstruction;
import sk.torvevel.bkpi.model.instruction.CaseConditionalInstruction;
import sk.torvevel.bkpi.model.instruction.IfConditionalInstruction;
import sk.torvevel.bkpi.model.instruction.Instruction;
import sk.torvevel.bkpi.model.instruction.LocalVariableInstruction;
import sk.torvevel.bkpi.model.instruction.SequenceInstruction;
import sk.torvevel.bkpi.model.instruction.WhileInstruction;
import sk.torvevel.bkpi.model.substitution.BecomesEqualSubstitution;
import sk.torvevel.bkpi.model.substitution.PreconditionSubstitution;
import sk.torvevel.bkpi.model.term.ArrayInitialization;
import sk.torvevel.bkpi.model.term.CoupleSet;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.Record;
import sk.torvevel.bkpi.model.types.SetType;
import sk.torvevel.bkpi.model.types.Z;
import sk.torvevel.bkpi.parser.javacc.Parser;

public class ProjectParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes UTF-8 text into the folder root and replaces any earlier file of that name, so a test
	 * can rewrite one file and parse again.
	 */
	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private Project parse() throws Exception {
		// Parses every file in the temporary folder, passing an empty table.
		return new ProjectParser(folder.getRoot()).parseProject(new Hashtable<String, String>());
	}

	private static Machine machine(Project project, String name) {
		for (Machine m : project.machines())
			if (m.name().equals(name)) return m;
		// An assertion error with the name, so a missing machine fails the test clearly.
		throw new AssertionError("no machine " + name);
	}

	@Test
	public void parsesTheDemoExample() throws Exception {
		ProjectParser parser = new ProjectParser(new File("../examples/demo"));
		// The library folder is where BASIC_IO is found; it has no implementation, hence
		// "BASIC_IO/-" below.
		parser.setLibraries("BasicMachines/MCH");
		Project project = parser.parseProject(new Hashtable<String, String>());

		List<String> pairs = new ArrayList<String>();
		for (Module module : project.modules())
			pairs.add(module.machine().name() + "/" + (module.implementation() == null ? "-" : module.implementation().name()));
		// Sorting makes the comparison independent of the order in which modules are returned.
		java.util.Collections.sort(pairs);
		assertEquals("[BASIC_IO/-, Main/Main_i, Stack/Stack_i, Types/Types_i]", pairs.toString());

		Machine main = machine(project, "Main");
		EnumeratedSet color = main.enumeratedSets().get(0);
		assertEquals("[red, green, blue]", color.items().toString());
		assertTrue(main.sets().get(1) instanceof DeferredSet);
		// Positions 1, 2 and 3 follow the order of the concrete variables in the demo's Main
		// machine.
		DataField tab = main.concreteVariables().get(1), pos = main.concreteVariables().get(2), col = main.concreteVariables().get(3);
		PowerSet tabType = (PowerSet) tab.type();
		// tab is typed as a set of pairs, so its index type is the first component of the
		// cartesian product; the check below expects its interval to start at 1.
		Z index = (Z) ((sk.torvevel.bkpi.model.types.CartesianProduct) tabType.baseType()).first();
		assertEquals(Integer.valueOf(1), ((IntegerLiteral) index.interval().getLeft()).value());
		assertTrue(pos.type() instanceof Record);
		// col's type points at the enumerated set object itself, not a copy.
		assertSame(color, ((SetType) col.type()).set());
		Operation get = main.operations().get(1);
		assertEquals("get", get.name());
		assertTrue(get.outputParameters().get(0).type().isEqual(BasicType.Z));

		Implementation impl = project.moduleOfMachine(main).implementation();
		assertSame(main, impl.refinedComponent());
		assertTrue(impl.valuations().get(main.concreteConstants().get(1)) instanceof CoupleSet);
		// The implementation maps the element type of the deferred set to Z.
		assertEquals(BasicType.Z, impl.typesSubstitutions().get(((PowerSet) main.sets().get(1).type()).baseType()));
		Import st = impl.imports().get(1);
		assertEquals("st", st.prefixString());
		assertSame(machine(project, "Stack"), st.machine());
		// Stack's formal parameter is given as a reference to the color set.
		assertSame(color, ((sk.torvevel.bkpi.model.b0data.B0VariableReference) st.formalParametersValues().get(0)).variable());
		assertTrue(((SequenceInstruction) impl.initialization()).instructions().get(1) instanceof BecomesEqualInstruction);
		assertTrue(((BecomesEqualInstruction) ((SequenceInstruction) impl.initialization()).instructions().get(1)).value() instanceof ArrayInitialization);

		OperationB0 run = impl.getOperations().get(0);
		// The body of run is a local-variable block; the indexes below follow the order of the
		// statements inside it.
		LocalVariableInstruction var = (LocalVariableInstruction) run.body();
		assertEquals(BasicType.BOOL, var.localVariables().get(1).type());
		List<Instruction> body = ((SequenceInstruction) var.substitution()).instructions();
		assertTrue(body.get(1) instanceof WhileInstruction);
		assertTrue(body.get(2) instanceof IfConditionalInstruction);
		assertEquals(2, ((CaseConditionalInstruction) body.get(3)).branches().size());
		assertTrue(((BecomesEqualInstruction) body.get(4)).variable() instanceof RecordFieldVariable);
		CallupInstruction isEmpty = (CallupInstruction) body.get(5);
		// The call's declaration comes from the import st, so the call is tied to that prefix.
		assertSame(st, isEmpty.declaration().source());
		assertSame(var.localVariables().get(1), isEmpty.assignVariables().get(0));
		CallupInstruction write = (CallupInstruction) body.get(7);
		// The call name carries the import prefix of the library machine.
		assertEquals("io.INT_WRITE", write.declaration().operationCallName());
	}

	@Test
	public void bracketedCouplesNestLeftAndThreeIndexesTakeTheirOwnDimension() throws Exception {
		// tm and tn map pairs to NAT, and cube is indexed by a triple whose middle index is BOOL.
		write("Grid.mch", "MACHINE Grid\nCONCRETE_CONSTANTS tm, tn\nPROPERTIES tm : (1..2)*(1..2) --> NAT & tn : (1..2)*(1..2) --> NAT\n"
			+ "CONCRETE_VARIABLES cube\nINVARIANT cube : (1..2)*BOOL*(1..4) --> NAT\nINITIALISATION cube := (1..2)*BOOL*(1..4)*{0}\nEND\n");
		// tm brackets its couples and tn does not; since |-> groups to the left, both give (1 |->
		// 1) |-> 11 and must parse to the same couple set.
		String imp = "IMPLEMENTATION Grid_i\nREFINES Grid\nVALUES tm = {(1 |-> 1) |-> 11, (1 |-> 2) |-> 12}; tn = {1 |-> 1 |-> 11, 1 |-> 2 |-> 12}\n"
			+ "INITIALISATION cube := (1..2)*BOOL*(1..4)*{0}; cube(2, TRUE, 4) := tm(1, 2)\nEND\n";
		write("Grid_i.imp", imp);
		Project project = parse();
		Machine grid = machine(project, "Grid");
		Implementation impl = project.moduleOfMachine(grid).implementation();
		CoupleSet tm = (CoupleSet) impl.valuations().get(grid.concreteConstants().get(0));
		CoupleSet tn = (CoupleSet) impl.valuations().get(grid.concreteConstants().get(1));
		// Each element is a pair of a pair and a value, which is why the type reads (Z x Z) x Z.
		assertEquals("PowerSet((Z x Z) x Z)", tm.type().toString());
		assertEquals(tn.type().toString(), tm.type().toString());
		assertEquals(tn.toString(), tm.toString());
		write("Grid_i.imp", imp.replace("cube(2, TRUE, 4)", "cube(2, 4, TRUE)"));
		try {
			parse();
			fail();
		} catch (ProjectParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Grid_i.imp:4:"));
		}
	}

	@Test
	public void clausesAreProcessedInRankOrder() throws Exception {
		// The clauses are written out of the usual order, yet vv and rr are still typed as Z, so
		// clauses must be handled by rank, not by their place in the text.
		write("Order.mch", "MACHINE Order\nOPERATIONS\n\trr <-- get = rr := vv\nINITIALISATION vv := 1\n"
			+ "INVARIANT vv : NAT\nCONCRETE_VARIABLES vv\nEND\n");
		Machine order = machine(parse(), "Order");
		assertEquals(BasicType.Z, order.concreteVariables().get(0).type());
		assertEquals(BasicType.Z, order.operations().get(0).outputParameters().get(0).type());
	}

	@Test
	public void definitionsAreExpandedWithTheirArguments() throws Exception {
		// Covers a definition without parameters, with one parameter and with two, and a
		// definition that uses another definition and a variable.
		write("Defs.mch", "MACHINE Defs\nDEFINITIONS\n\tSMALL == 0..5;\n\tinc(xx) == xx + 1;\n\ttyping(vv) == vv : SMALL;\n"
			+ "\tbelow(ii) == ii < ii_max;\n\tminus(xx, yy) == xx - yy\nCONCRETE_VARIABLES aa, ii_max\nINVARIANT typing(aa) & ii_max : NAT\n"
			+ "OPERATIONS\n\trr <-- get = rr := inc(aa * 2);\n\tss <-- sub(yy) = PRE yy : NAT & below(yy) THEN ss := minus(yy, 1) END\nEND\n");
		Machine defs = machine(parse(), "Defs");
		Z type = (Z) defs.concreteVariables().get(0).type();
		// typing(aa) expands to aa : 0..5, so aa's interval ends at 5.
		assertEquals(Integer.valueOf(5), ((IntegerLiteral) type.interval().getRight()).value());
		BecomesEqualSubstitution body = (BecomesEqualSubstitution) defs.operations().get(0).body();
		BinaryArithmeticalExpression plus = (BinaryArithmeticalExpression) body.getExpressions().get(0);
		// inc(aa * 2) gives (aa * 2) + 1: a product on the left and the literal 1 on the right.
		assertTrue(plus.getLeft() instanceof BinaryArithmeticalExpression);
		assertEquals(Integer.valueOf(1), ((IntegerLiteral) plus.getRight()).value());
		PreconditionSubstitution sub = (PreconditionSubstitution) defs.operations().get(1).body();
		// minus(yy, 1) gives yy - 1, with the operation's own yy on the left.
		assertEquals("yy", ((BinaryArithmeticalExpression) ((BecomesEqualSubstitution) sub.getSubstitution()).getExpressions().get(0)).getLeft().toString());
	}

	@Test
	public void includesExtendsAndSetParametersAreInstantiated() throws Exception {
		write("A1.mch", "MACHINE A1\nVARIABLES xa\nINVARIANT xa : NAT\nINITIALISATION xa := 0\nOPERATIONS\n\topa = xa := xa + 1\nEND\n");
		write("B1.mch", "MACHINE B1\nOPERATIONS\n\topb = skip\nEND\n");
		write("Mid.mch", "MACHINE Mid\nINCLUDES A1, B1\nPROMOTES opa, opb\nVARIABLES mm\nINVARIANT mm : NAT & mm <= xa\nINITIALISATION mm := 0\nEND\n");
		write("Cell.mch", "MACHINE Cell(ELEM, dflt)\nCONSTRAINTS dflt : ELEM\nEND\n");
		// Outer declares no operations; opa and opb reach it through Mid's PROMOTES. Cell is
		// instantiated with 0..9 for ELEM and 3 for dflt.
		write("Outer.mch", "MACHINE Outer\nINCLUDES Mid, Cell(0..9, 3)\nEND\n");
		// Ext extends A1 under the prefix pp.
		write("Ext.mch", "MACHINE Ext\nEXTENDS pp.A1\nEND\n");
		Project project = parse();
		List<String> names = new ArrayList<String>();
		for (Operation o : machine(project, "Outer").operations()) names.add(o.name());
		assertEquals("[opa, opb]", names.toString());
		Machine ext = machine(project, "Ext");
		assertEquals("opa", ext.operations().get(0).name());
		// The extended machine's name keeps the prefix.
		assertEquals("pp.A1", ext.extendedMachines().get(0).name());
	}

	@Test
	public void anExtendedMachineIsNoRootModule() throws Exception {
		write("Cnt.mch", "MACHINE Cnt\nOPERATIONS\n\tinc = skip\nEND\n");
		write("Cnt_i.imp", "IMPLEMENTATION Cnt_i\nREFINES Cnt\nOPERATIONS\n\tinc = skip\nEND\n");
		write("Top.mch", "MACHINE Top\nEXTENDS Cnt\nEND\n");
		write("Top_i.imp", "IMPLEMENTATION Top_i\nREFINES Top\nEXTENDS Cnt\nEND\n");
		Project project = parse();
		// Cnt has an implementation of its own but is extended by Top, so Top's module is the only
		// root.
		assertEquals(java.util.Arrays.asList(project.moduleOfMachine(machine(project, "Top"))), project.rootModules());
	}

	@Test
	public void closuresAndAssertionsAreRead() throws Exception {
		write("Graph.mch", "MACHINE Graph\nSETS NODE\nVARIABLES edge, reach\nINVARIANT edge : NODE <-> NODE & reach = closure1(edge)\n"
			+ "ASSERTIONS closure(edge) <: NODE * NODE; iterate(edge, 2) <: reach\nINITIALISATION edge, reach := {}, {}\nEND\n");
		Machine graph = machine(parse(), "Graph");
		// reach is typed from closure1(edge), so both variables end up with the same relation
		// type.
		assertEquals(graph.abstractVariables().get(0).type(), graph.abstractVariables().get(1).type());
	}

	@Test
	public void operationsIndexArraysByAValuedDeferredSet() throws Exception {
		write("Store.mch", "MACHINE Store\nSETS ITEM\nCONCRETE_VARIABLES arr\nINVARIANT arr : ITEM --> NAT\nINITIALISATION arr := ITEM * {0}\n"
			+ "OPERATIONS\n\tput(ii) = PRE ii : ITEM THEN arr(ii) := 1 END\nEND\n");
		// The implementation gives ITEM the value 1..4, so arr becomes an array indexed by that
		// interval.
		write("Store_i.imp", "IMPLEMENTATION Store_i\nREFINES Store\nVALUES ITEM = 1..4\nINITIALISATION arr := ITEM * {0}\nOPERATIONS\n\tput(ii) = arr(ii) := 1\nEND\n");
		Project project = parse();
		OperationB0 put = project.moduleOfMachine(machine(project, "Store")).implementation().getOperations().get(0);
		assertEquals("put", put.getName().toString());
		ArrayFieldVariable element = (ArrayFieldVariable) ((BecomesEqualInstruction) put.body()).variable();
		// The array index is a reference to the operation's own input parameter object.
		assertSame(put.inputParameters().get(0), ((sk.torvevel.bkpi.model.b0data.B0VariableReference) element.indexes().get(0)).variable());
	}

	@Test
	public void dependenciesComeThroughTheResolver() throws Exception {
		File seen = write("Seen.mch", "MACHINE Seen\nCONCRETE_CONSTANTS bb\nPROPERTIES bb : NAT & bb = 3\nEND\n");
		File user = write("User.mch", "MACHINE User\nSEES Seen\nCONCRETE_CONSTANTS aa\nPROPERTIES aa : NAT & aa = bb + 1\nEND\n");
		List<String> asked = new ArrayList<String>();
		Machine[] resolved = new Machine[1];
		// The resolver records each name it is asked for and answers by parsing Seen.mch with no
		// resolver of its own.
		DependencyResolver resolver = name -> {
			asked.add(name);
			try {
				resolved[0] = (Machine) parse(seen, null);
				return resolved[0];
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		Machine machine = (Machine) parse(user, resolver);
		// Seen is requested exactly once, and the machine returned is the one User sees.
		assertEquals("[Seen]", asked.toString());
		assertSame(resolved[0], machine.seenMachines().get(0).machine());
		// aa = bb + 1 types aa as Z, so bb's type came from the resolved machine.
		assertEquals(BasicType.Z, machine.concreteConstants().get(0).type());
	}

	private static Component parse(File file, DependencyResolver resolver) throws Exception {
		Parser parser = Parser.myParser(file, resolver);
		// The first pass reads the file through to the end, so the parser is reset on a new stream
		// and given the first pass's data before it parses the component.
		PreprocessData data = parser.Preprocess();
		parser.ReInit(new java.io.FileInputStream(file));
		parser.setPreprocessedData(data);
		return parser.Component();
	}

	private void assertError(String initialisation, String expected) throws Exception {
		write("Bad.mch", "MACHINE Bad\nCONCRETE_VARIABLES vv\nINVARIANT vv : NAT\nINITIALISATION " + initialisation + "\nEND\n");
		try {
			parse();
			fail();
		} catch (ProjectParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void errorsGiveFileLineAndColumn() throws Exception {
		assertError("vv := 1 +", "Bad.mch:5:1: Encountered \" \"END\"");
		// After "vv := ", the identifier ww starts at column 22.
		assertError("vv := ww", "Bad.mch:4:22: undeclared identifier ww");
		assertError("vv := TRUE", "Bad.mch:4:22: type error: Z not compatibile with BOOL");
	}
}
