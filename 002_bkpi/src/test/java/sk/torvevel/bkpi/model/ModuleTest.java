/*
 * Checks that Module records sees dependencies without duplicates and sorts imports by how long
 * the sees chain is from each imported machine.
 */
package sk.torvevel.bkpi.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.component.Header;
import sk.torvevel.bkpi.model.component.Machine;

public class ModuleTest {

	private static Machine machine(String name) {
		return new Machine(new Header(name, new ArrayList<>()), null, null, null, null, null, null, null, null, null, null, null, null);
	}

	@Test
	public void importsSortByTheLengthOfTheirSeesChain() {
		Machine a = machine("A"), b = machine("B"), c = machine("C");
		Module module = new Module(machine("Root"));
		module.addSeesDependency(a, b);
		// The repeated dependency is ignored, so only two are stored.
		module.addSeesDependency(a, b);
		module.addSeesDependency(b, c);
		assertEquals(2, module.seesDependencies().size());

		Import ia = new Import("ia", a), ib = new Import("ib", b), ic = new Import("ic", c);
		List<Import> sorted = module.sortedImports(Arrays.asList(ia, ib, ic));
		// C sees nothing, B sees C and A sees B, giving chains of 0, 1 and 2, so the order is ic,
		// ib, ia.
		assertEquals(Arrays.asList(ic, ib, ia), sorted);
	}
}
