/*
 * Checks type inference and type checking on model objects built directly, without the parser.
 * Constructing a predicate, an Import or a relation expression does the typing as a side effect,
 * so most tests create an object, throw it away and inspect the data fields or catch the
 * TypeCheckException. Failures are expected as TypeCheckException, not as null pointers or
 * silently narrowed types.
 */
package sk.torvevel.bkpi.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.clause.Operation;
import sk.torvevel.bkpi.model.clause.OperationDeclaration;
import sk.torvevel.bkpi.model.component.Header;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.data.AbstractVariable;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.SetParameter;
import sk.torvevel.bkpi.model.expression.ExpressionReference;
import sk.torvevel.bkpi.model.expression.IntegerLiteral;
import sk.torvevel.bkpi.model.expression.IntervalExpression;
import sk.torvevel.bkpi.model.expression.relation.DomainRestriction;
import sk.torvevel.bkpi.model.expression.set.BooleanSet;
import sk.torvevel.bkpi.model.expression.set.ExpressionSet;
import sk.torvevel.bkpi.model.expression.set.IntegerSet;
import sk.torvevel.bkpi.model.predicate.BelongingPredicate;
import sk.torvevel.bkpi.model.predicate.EqualityPredicate;
import sk.torvevel.bkpi.model.predicate.InclusionPredicate;
import sk.torvevel.bkpi.model.term.IntegerSetB0;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.PowerSet;
import sk.torvevel.bkpi.model.types.Record;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.Z;

public class ModelTypingTest {

	@Test
	public void predicatesTypeTheirUntypedData() {
		AbstractVariable x = new AbstractVariable("x"), y = new AbstractVariable("y"), s = new AbstractVariable("s");
		// The predicate is built only for its side effect: x takes the element type of NAT, which
		// is Z.
		new BelongingPredicate(ExpressionReference.newReference(x), BelongingPredicate.Operator.BELONGING, IntegerSet.NAT);
		new EqualityPredicate(ExpressionReference.newReference(y), EqualityPredicate.Operator.EQUAL, new IntegerLiteral(3));
		// Inclusion gives s the power set of the element type, PowerSet(Z), not Z.
		new InclusionPredicate(ExpressionReference.newReference(s), InclusionPredicate.Operator.INCLUSION, IntegerSet.NAT);
		assertTrue(x.type().isEqual(BasicType.Z));
		assertTrue(y.type().isEqual(BasicType.Z));
		assertTrue(s.type().isEqual(TypeBuilder.PowerSet(BasicType.Z)));
	}

	@Test
	public void intervalKeepsItsLowerBoundInTheElementType() {
		AbstractVariable i = new AbstractVariable("i");
		IntervalExpression interval = new IntervalExpression(new IntegerLiteral(2), new IntegerLiteral(9));
		new BelongingPredicate(ExpressionReference.newReference(i), BelongingPredicate.Operator.BELONGING, interval);
		// Belonging to 2..9 gives i a Z whose interval keeps the literal 2 as its lower bound.
		assertEquals("2", ((Z) i.type()).interval().getLeft().toString());
	}

	@Test
	public void referenceCheckedAgainstAnotherTypeFails() {
		AbstractVariable b = new AbstractVariable("b");
		b.typeData(BasicType.BOOL);
		try {
			// b is already BOOL, so checking it against Z must report the mismatch and end with
			// "encountered: BOOL".
			ExpressionReference.newReference(b).typeCheck(BasicType.Z);
			fail();
		} catch (TypeCheckException e) {
			// the mismatch with the field's type, not "not typed"
			assertTrue(e.getMessage(), e.getMessage().endsWith("encountered: BOOL"));
		}
	}

	@Test
	public void importReplacesASetParameterByTheActualSet() {
		SetParameter elem = new SetParameter("ELEM", 0);
		OperationInputParameter ee = new OperationInputParameter("ee");
		// ee is typed by the element type of the set parameter ELEM, so importing must replace
		// that type.
		ee.typeData(elem.type().baseType());
		Operation push = new Operation("push", new ArrayList<>(Arrays.asList(ee)), null, null);
		List<DataField> params = new ArrayList<>(Arrays.asList(elem));
		// Only the header, with ELEM as its sole parameter, and the operation list are given;
		// every other clause is null.
		Machine stack = new Machine(new Header("Stack", params), null, null, null, null, null, null, null, null, null, null, null,
				new ArrayList<>(Arrays.asList(push)));

		// NAT is passed as the actual value of ELEM.
		Import imp = new Import("st", stack, (B0DataValue) IntegerSetB0.NAT);

		OperationDeclaration decl = imp.operationsDeclarations().iterator().next();
		// The declaration seen through the import has its input parameter retyped to Z.
		assertTrue(decl.inputParameters().get(0).type().isEqual(BasicType.Z));
		// The machine's own parameter still has the ELEM type, so the import retypes its
		// declarations and does not change the machine.
		assertSame(elem.type().baseType(), ee.type());
	}

	@Test(expected = TypeCheckException.class)
	public void domainRestrictionChecksTheSetAgainstTheSourceType() {
		// A relation from Z to Z, given only by its type.
		ExpressionSet relation = new ExpressionSet(TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, BasicType.Z)));
		// Restricting its domain to BOOL clashes with the source type Z, so the constructor
		// throws.
		new DomainRestriction(relation, BooleanSet.BOOLEAN_SET);
	}

	@Test
	public void negatedPredicatesWithAnUntypedLeftAreTypeErrors() {
		AbstractVariable u = new AbstractVariable("u");
		try {
			// u has no type yet; a negated operator must still raise a type error instead of
			// giving u a type.
			new EqualityPredicate(ExpressionReference.newReference(u), EqualityPredicate.Operator.NOT_EQUAL, new IntegerLiteral(3));
			fail();
		} catch (TypeCheckException e) {
			// not a null pointer
		}
		try {
			new BelongingPredicate(ExpressionReference.newReference(u), BelongingPredicate.Operator.NON_BELONGING, IntegerSet.NAT);
			fail();
		} catch (TypeCheckException e) {
			// not a null pointer
		}
	}

	@Test
	public void recordsOfOtherFieldCountsAreNoSubtypesAndInferNothing() {
		Record one = new Record(Arrays.asList(new Record.Field("aa", BasicType.Z)));
		Record two = new Record(Arrays.asList(new Record.Field("aa", BasicType.Z), new Record.Field("bb", BasicType.BOOL)));
		// A one-field record and a two-field record are subtypes of neither each other.
		assertFalse(one.isSubtype(two));
		assertFalse(two.isSubtype(one));
		try {
			// Inference between them throws instead of keeping only the common field aa.
			two.inference(one);
			fail();
		} catch (TypeCheckException e) {
			// a type error, not a record cut to the shorter one
		}
	}
}
