/*
 * Checks DataContext lookup and Definition text expansion. In the context, a later item with the
 * same name hides an earlier one until it is removed, and a type substitution applies to items
 * added after it. A definition's text has each parameter replaced by its argument only where the
 * parameter is a whole word.
 */
package sk.torvevel.bkpi.parser;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import sk.torvevel.bkpi.model.clause.DeferredSet;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.types.BasicType;

public class DataContextTest {

	@Test
	public void innerLocalShadowsUntilRemoved() {
		DataContext context = new DataContext("test");
		ConcreteVariable count = new ConcreteVariable("count");
		LocalVariable outer = new LocalVariable("ii", BasicType.Z);
		LocalVariable inner = new LocalVariable("ii", BasicType.BOOL);
		context.addDataItem(count);
		// A local with the same name hides the concrete variable from getData.
		context.addDataItem(new LocalVariable("count", BasicType.BOOL));
		assertNotSame(count, context.getData("count"));
		context.addDataItem(outer);
		context.addDataItem(inner);
		assertSame(inner, context.getData("ii"));
		// Removing the inner ii makes the outer one visible again, and removing that leaves no ii
		// at all.
		context.removeDataItems(Arrays.asList(inner));
		assertSame(outer, context.getData("ii"));
		context.removeDataItems(Arrays.asList(outer));
		assertNull(context.getData("ii"));
	}

	@Test
	public void typeSubstitutionRetypesACopyOnAdd() {
		DataContext context = new DataContext("test");
		DeferredSet token = new DeferredSet("TOKEN");
		ConcreteVariable current = new ConcreteVariable("current");
		current.typeData(token.type().baseType());
		context.addTypeSubstitution(token.type().baseType(), BasicType.Z);
		// Added after the substitution, so the item stored for current is a ConcreteVariable copy
		// retyped from the TOKEN element type to Z.
		context.addDataItem(current);

		DataField added = context.getData("current");
		assertNotSame(current, added);
		assertTrue(added instanceof ConcreteVariable);
		assertTrue(added.type().isEqual(BasicType.Z));
		// The original variable keeps its deferred-set type.
		assertSame(token.type().baseType(), current.type());
	}

	@Test
	public void definitionTextReplacesWholeWordsOnly() {
		DefinitionsContext.Definition def = new DefinitionsContext.Definition("dbl", Arrays.asList("x"), "x + xy * x");
		// Both whole-word x are replaced by the argument exactly as given, while xy stays
		// unchanged: "x + xy * x" becomes "(a-1) + xy * (a-1)".
		assertEquals("(a-1) + xy * (a-1)", def.getText(Arrays.asList("(a-1)")));
	}
}
