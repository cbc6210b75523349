/*
 * Turns B arrays, typed as sets of (index, element) couples, into C# jagged arrays with one [] per
 * index dimension. Allocations are nested ArrayUtils.initialiseArray calls, filled by generated
 * for loops for initialisations or by one assignment per couple for couple sets, and element reads
 * shift each index to a zero-based slot. Statements and declarations go to the
 * CsGenerator.CodeGenerator passed in, while names and text for types and values come from the
 * CsGenerator given at construction. The three TypeResolver fields are shared by all methods, so
 * each read of INDEXES or ELEMENT_TYPE must follow its own ARRAY_TYPE.resolveType.
 */
package sk.torvevel.bkpi.generator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import sk.torvevel.bkpi.model.b0data.ArrayFieldVariable;
import sk.torvevel.bkpi.model.b0data.B0Variable;
import sk.torvevel.bkpi.model.b0data.B0VariableReference;
import sk.torvevel.bkpi.model.clause.EnumeratedSet;
import sk.torvevel.bkpi.model.data.B0DataValue;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.ExpressionReference;
import sk.torvevel.bkpi.model.expression.IntegerLiteral;
import sk.torvevel.bkpi.model.expression.IntervalExpression;
import sk.torvevel.bkpi.model.expression.arithmetical.BinaryArithmeticalExpression;
import sk.torvevel.bkpi.model.expression.arithmetical.Negation;
import sk.torvevel.bkpi.model.term.ArithmeticalBinaryExpression;
import sk.torvevel.bkpi.model.term.ArrayExpression;
import sk.torvevel.bkpi.model.term.ArrayInitialization;
import sk.torvevel.bkpi.model.term.BooleanSetB0;
import sk.torvevel.bkpi.model.term.CoupleSet;
import sk.torvevel.bkpi.model.term.IntegerSetB0;
import sk.torvevel.bkpi.model.term.IntegerTerm;
import sk.torvevel.bkpi.model.term.IntervalB0;
import sk.torvevel.bkpi.model.term.NegativeTerm;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.CartesianProduct;
import sk.torvevel.bkpi.model.types.SetType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;
import sk.torvevel.bkpi.model.types.Z;

public class CsNativeArrayGenerator implements CsArrayGenerator {
	/**
	 * Resolving ARRAY_TYPE binds INDEXES to the index type, a left-nested CartesianProduct when
	 * there are several dimensions, and ELEMENT_TYPE to the element type.
	 */
	private TypeResolver INDEXES = new TypeResolver();
	private TypeResolver ELEMENT_TYPE = new TypeResolver();
	private Type ARRAY_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(INDEXES, ELEMENT_TYPE));
	private CsGenerator generator;
	/**
	 * Keeps the first ArrayExpression met for each array type; later expressions of a recorded
	 * type leave the entry unchanged.
	 */
	private Map<Type, ArrayExpression> map = new Hashtable<Type, ArrayExpression>();

	public CsNativeArrayGenerator(CsGenerator generator) {
		this.generator = generator;
	}
	
	/**
	 * Counts dimensions by unwinding the left-nested product: (A x B) x C pushes C, B and then A,
	 * so three index types give the element's C# type followed by [][][].
	 */
	@Override
	public String arrayType(Type type) {
		ARRAY_TYPE.resolveType(type);
		Type idx = INDEXES.resolvedType();
		Stack<Type> indexes = new Stack<Type>();
		while (idx instanceof CartesianProduct) {
			indexes.push(((CartesianProduct)idx).second());
			idx = ((CartesianProduct)idx).first();
		}
		indexes.push(idx);
		return generator.csType(ELEMENT_TYPE.resolvedType()) + Utilities.repeat("[]", indexes.size());
	}
	
	public void couplesSetInitialization(B0Variable variable, CoupleSet couples, CsGenerator.CodeGenerator generator) {
		// Emits one assignment per couple: a nested couple ((1,2),v) becomes var[..][..] = v. An
		// integer index is shifted by the lowest index of its dimension, the lower bound getElement
		// shifts by; computed indexes join the lowest literal through System.Math.Min.
		int levels = coupleToList(couples.couples().get(0)).size() - 1;
		// Per level, lowest holds the smallest literal index and computed a nested System.Math.Min
		// text over the non-literal ones; either stays null when that level has none.
		Integer[] lowest = new Integer[levels];
		String[] computed = new String[levels];
		for (CoupleSet.Couple couple : couples.couples()) {
			List<B0DataValue> items = coupleToList(couple);
			for (int i = 0; i < levels; i++) {
				Integer value = integerLiteral(items.get(i));
				if (value == null)
					computed[i] = (computed[i] == null) ? this.generator.generateDataValue(items.get(i)) : "System.Math.Min(" + computed[i] + ", " + this.generator.generateDataValue(items.get(i)) + ")";
				else if (lowest[i] == null || value < lowest[i])
					lowest[i] = value;
			}
		}
		for (CoupleSet.Couple couple : couples.couples()) {
			StringBuilder text = new StringBuilder();
			text.append(this.generator.generateVariable(variable));
			List<B0DataValue> items = coupleToList(couple);
			for (int i = 0; i < levels; i++) {
				// Integer positions are shifted by the level's minimum: for variable x, couples
				// (3, a) and (5, b) give lowest 3 and the statements x[3-(3)] = a and x[5-(3)] =
				// b.
				if (items.get(i).type().isEqual(BasicType.Z))
					text.append("[" + this.generator.generateDataValue(items.get(i)) + "-(" + (computed[i] == null ? "" + lowest[i] : lowest[i] == null ? computed[i] : "System.Math.Min(" + lowest[i] + ", " + computed[i] + ")") + ")]");
				else
					text.append("[" + arrayIndex(items.get(i)) + "]");
			}
			// After the index positions, the last flattened element is the value assigned.
			B0DataValue value = items.get(levels);
			text.append(" = " + this.generator.generateDataValue(value.type(), value, generator) + ";\n");
			generator.addStatement(text.toString());
		}
	}

	/**
	 * Only an integer term or the negation of one counts as a literal, so -(4) yields -4; anything
	 * else returns null and is folded into the computed Min text.
	 */
	private Integer integerLiteral(B0DataValue value) {
		if (value instanceof IntegerTerm)
			return ((IntegerTerm)value).value();
		if (value instanceof NegativeTerm && ((NegativeTerm)value).expression() instanceof IntegerTerm)
			return -((IntegerTerm)((NegativeTerm)value).expression()).value();
		return null;
	}

	/**
	 * Initialisations return an inline allocation expression. Couple sets get a uniquely named
	 * local declared with an empty allocation and filled by one statement per couple, and the
	 * unique name is returned for the surrounding expression.
	 */
	@Override
	public String arrayExpression(ArrayExpression expression, CsGenerator.CodeGenerator generator) {
		if (!map.containsKey(expression.type())) {
			map.put(expression.type(), expression);
		}
		if (expression instanceof ArrayInitialization)
			return arrayInitialization2((ArrayInitialization)expression);

		String type = this.generator.csType(expression.type());
		String variableName = this.generator.getNameManager().generateUniqueName("array");
		LocalVariable localArray = new LocalVariable(variableName, expression.type());
		B0VariableReference variable = new B0VariableReference(localArray);
		String definition = arrayDefinition(expression, null);
		generator.addDeclaration(String.format("%s %s = %s;\n", type, this.generator.getNameManager().moduleData(localArray), definition));
		if (expression instanceof ArrayInitialization)
			arrayInitialization(variable, expression, generator);
		else if (expression instanceof CoupleSet)
			couplesSetInitialization(variable, (CoupleSet) expression, generator);
		else
			throw new UnsupportedOperationException(expression.getClass().getName());
		return variableName;
	}
	
	/**
	 * Builds the allocation expression, sized from each index range for initialisations, or from
	 * the count of distinct index values per level for couple sets.
	 */
	private String arrayDefinition(ArrayExpression expression, String value) {
		List<String> dimensions = new ArrayList<String>();

		// resolve dimensions
		ARRAY_TYPE.resolveType(expression.type());
		Type idx = INDEXES.resolvedType();
		System.out.println(expression);
		Stack<Type> indexes = new Stack<Type>();
		while (idx instanceof CartesianProduct) {
			indexes.push(((CartesianProduct)idx).second());
			idx = ((CartesianProduct)idx).first();
		}
		indexes.push(idx);

		// generate size texts
		if (expression instanceof ArrayInitialization) {
			ArrayInitialization init = (ArrayInitialization)expression;
			// One dimension per index set, each sized by rangeCardinality, so an index range 1..5
			// gives a length of (5 - 1) + 1, five slots.
			for (B0DataValue iterator : init.indexes()) {
				dimensions.add(generator.generateDataValue(rangeCardinality(iterator)));
			}
		} else if (expression instanceof CoupleSet) {
			CoupleSet couples = (CoupleSet) expression;
			System.out.println("\tcouple set");
			int levels = coupleToList(couples.couples().get(0)).size() - 1;
			// Each level's size is the number of distinct generated index texts: couples (1, x),
			// (3, y) and (1, z) give {1, 3} at level 0, so size 2.
			List<Set<String>> items = new ArrayList<Set<String>>();
			for (int i = 0; i < levels; i++)
				items.add(new TreeSet<String>());

			for (CoupleSet.Couple couple : couples.couples()) {
				List<B0DataValue> couplesToList = coupleToList(couple);
				for (int level = 0; level < couplesToList.size() - 1; level++) {
					String dataValue = generator.generateDataValue(couplesToList.get(level));
					items.get(level).add(dataValue);
				}
			}
			System.out.println("\t" + items);
			for (Set<String> item : items) {
				dimensions.add("" + item.size());
			}
		}

		// C# builds jagged arrays level by level: each row is a fresh array made by the Func
		// overload of ArrayUtils.initialiseArray, the value (if any) fills the innermost level. An
		// element that is itself an array stays null here until its couple assigns it.
		ARRAY_TYPE.resolveType(expression.type());
		String element = generator.csType(ELEMENT_TYPE.resolvedType());
		// Splits the element's C# type at its first bracket, since a jagged allocation puts the
		// size in the first bracket pair: element int[] gives base int and rows [], so the
		// innermost level reads new int[n][].
		String base = element.indexOf('[') < 0 ? element : element.substring(0, element.indexOf('['));
		String rows = element.substring(base.length());
		String text = String.format("new %s[%s]%s", base, dimensions.get(dimensions.size() - 1), rows);
		if (value != null)
			text = String.format("ArrayUtils.initialiseArray(%s, %s)", text, value);
		// Wraps outward one level per remaining dimension, adding one bracket pair each time:
		// sizes 3 and 4 with element int and value v give ArrayUtils.initialiseArray(new int[3][],
		// () => ArrayUtils.initialiseArray(new int[4], v)).
		for (int i = dimensions.size() - 2; i >= 0; i--)
			text = String.format("ArrayUtils.initialiseArray(new %s[%s]%s, () => %s)", base, dimensions.get(i), Utilities.repeat("[]", dimensions.size() - 1 - i) + rows, text);
		return text;
	}
	
	/**
	 * For ((a, b), v) this pushes v, then b, then a, and popping yields [a, b, v]; a couple whose
	 * left side is not a couple gives two items.
	 */
	private List<B0DataValue> coupleToList(CoupleSet.Couple couple){
		List<B0DataValue> items = new ArrayList<B0DataValue>();
		Stack<B0DataValue> stack = new Stack<B0DataValue>();
		B0DataValue value = couple;
		while (value instanceof CoupleSet.Couple) {
			stack.push(((CoupleSet.Couple)value).right());
			value = ((CoupleSet.Couple)value).left();
		}
		stack.push(value);
		while (!stack.isEmpty())
			items.add(stack.pop());
		return items;
	}

	/**
	 * Passes the generated initial value so the innermost ArrayUtils.initialiseArray fills every
	 * slot with it; no statements are emitted.
	 */
	public String arrayInitialization2(ArrayInitialization initialization) {
		return arrayDefinition(initialization, generator.generateDataValue(initialization.value()));
	}

	/**
	 * Builds a B0 expression for how many values an index set has: BooleanSetB0 gives 2,
	 * IntegerSetB0 Integer.MAX_VALUE, an interval max - min + 1 (0..9 gives 10), an enumerated set
	 * its item count, and another referenced set the count of its valuation looked up by name, so
	 * VALUES ITEM = 1..4 gives 4. A missing valuation throws NullPointerException.
	 */
	private B0DataValue rangeCardinality(B0DataValue dataValue) {
		if (dataValue instanceof BooleanSetB0) 
			return new IntegerTerm(2);
		else if (dataValue instanceof IntegerSetB0)
			return new IntegerTerm(Integer.MAX_VALUE);
		else if (dataValue instanceof IntervalB0) {
			IntervalB0 interval = (IntervalB0)dataValue;
			return new ArithmeticalBinaryExpression(ArithmeticalBinaryExpression.Operator.PLUS, 
					new ArithmeticalBinaryExpression(ArithmeticalBinaryExpression.Operator.MINUS, 
							interval.maximum(),
							interval.minimum()),
							new IntegerTerm(1));
		}
		else if (dataValue instanceof B0VariableReference) {
			DataField variable = ((B0VariableReference)dataValue).variable();
			B0DataValue value = generator.implementation().valueOf(variable);
			if (variable instanceof EnumeratedSet) {
				return new IntegerTerm(((EnumeratedSet)variable).items().size());
			}
			else{
				System.out.println(generator.implementation().valuations());
				System.out.println(value);
				B0DataValue valuation = generator.implementation().valuationsByName.get(variable.name());
				if(valuation == null)
					throw new NullPointerException();
				return rangeCardinality(valuation);
			}
		} else
			throw new CsCodeGenerationException("Unsupported range for cardinality: " + dataValue.getClass());
	}

	/**
	 * Assigns a fresh allocation, then for an ArrayInitialization emits one loop per index set
	 * counting from 0 below the range's size and one innermost assignment: two index sets give
	 * loops over i and j and x[i][j] = value, closed by one closeScope per loop. The returned
	 * string is always empty.
	 */
	@Override
	public String arrayInitialization(B0Variable variable, ArrayExpression expression, CsGenerator.CodeGenerator generator) {
		this.generator.csType(expression.type());
		String definition = arrayDefinition(expression, null);
		String text = String.format("%s = %s;\n", this.generator.generateVariable(variable), definition);
		generator.addStatement(text);
		if (expression instanceof ArrayInitialization) {
			ArrayInitialization init = (ArrayInitialization)expression;
			List<String> indexes = new ArrayList<String>();
			// each dimension gets its own loop variable: i, j, k, ...
			char idxChar = 'i';
			for (B0DataValue iterator : init.indexes())
			{
				indexes.add("" + idxChar);
				generator.addStatement(String.format("for (int %1$s = 0; %1$s < %2$s; %1$s++)", Character.valueOf(idxChar), this.generator.generateDataValue(rangeCardinality(iterator))));
				generator.openScope();
				idxChar++;
			}
			String itemName = this.generator.generateVariable(variable);
			for (String index : indexes) {
				itemName += "[" + index + "]";
			}
			generator.addStatement(itemName + " = " + this.generator.generateDataValue(init.value()) + ";\n");
			for (B0DataValue iterator : init.indexes()) {
				generator.closeScope();
			}
		}
		return "";
	}

	/**
	 * Translates integer arithmetical expressions, such as interval bounds, into C# by dispatching
	 * on the runtime class to the overloads below; any other class throws
	 * CsCodeGenerationException.
	 */
	public String generateExpression(Expression expression) {
		if (expression instanceof BinaryArithmeticalExpression)
			return generateExpression((BinaryArithmeticalExpression)expression);
		if (expression instanceof ExpressionReference)
			return generateExpression((ExpressionReference)expression);
		if (expression instanceof IntegerLiteral)
			return generateExpression((IntegerLiteral)expression);
		if (expression instanceof Negation)
			return generateExpression((Negation)expression);
		throw new CsCodeGenerationException("Unsuported arithmetical expression class: " + expression.getClass());
	}

	public String generateExpression(ExpressionReference expression) {
		return generator.generateDataField(expression.getData());
	}

	public String generateExpression(IntegerLiteral expression) {
		return expression.value().toString();
	}

	public String generateExpression(Negation expression) {
		return "-(" + generateExpression(expression.expression()) + ")";
	}

	/**
	 * Both operands are parenthesised so nesting is kept: a - (b + c) becomes (a)-((b)+(c)).
	 * System.Math.Pow works on doubles, so POWER casts its result back to int.
	 */
	public String generateExpression(BinaryArithmeticalExpression expression) {
		String left = generateExpression(expression.getLeft());
		String right = generateExpression(expression.getRight());
		String operator;
		switch (expression.getOperator()) {
		case PLUS:
			operator = "+";
			break;
		case MINUS:
			operator = "-";
			break;
		case TIMES:
			operator = "*";
			break;
		case DIVIDE:
			operator = "/";
			break;
		case MODULO:
			// Passed to String.format as an argument, so printed as is.
			operator = "%";
			break;
		case POWER:
			return String.format("(int)System.Math.Pow(%s, %s)", left, right);
		default:
			throw new CsCodeGenerationException("Unsuported arithmetical expression operator: " + expression.getOperator());			
		}
		return String.format("(%s)%s(%s)", left, operator, right);
	}

	@Override
	public String getElement(ArrayFieldVariable fieldVariable) {
		// Appends one bracket per index in listed order, pairing each index with the next index
		// type popped.
		String text = generator.generateVariable(fieldVariable.array());
		// The index types of all dimensions are read before any index is generated, since an index
		// that is itself an array element resolves the shared resolvers again. (A x B) x C pops A,
		// B, C.
		ARRAY_TYPE.resolveType(fieldVariable.array().type());
		Type idx = INDEXES.resolvedType();
		Stack<Type> dimensions = new Stack<Type>();
		while (idx instanceof CartesianProduct) {
			dimensions.push(((CartesianProduct)idx).second());
			idx = ((CartesianProduct)idx).first();
		}
		dimensions.push(idx);
		for (B0DataValue index : fieldVariable.indexes()) {
			Type dimension = dimensions.pop();
			// Integer indices are shifted by the lower bound of their dimension's interval, so with
			// range 3..7 index 3 maps to slot 0; without an interval they are used as they are. An
			// index of a deferred set valued by an interval (VALUES ITEM = 1..4) is shifted the same way.
			B0DataValue valued = (dimension instanceof SetType) ? generator.implementation().valueOf(((SetType)dimension).set()) : null;
			// The interval valuation of a set-typed dimension takes precedence; integer indexes
			// then use the Z dimension's interval, and all other indexes go through arrayIndex.
			if (valued instanceof IntervalB0)
				text += String.format("[%s-(%s)]", generator.generateDataValue(index), generator.generateDataValue(((IntervalB0)valued).minimum()));
			else if(index.type().isEqual(BasicType.Z)) {
				IntervalExpression interval = (dimension instanceof Z) ? ((Z)dimension).interval() : null;
				if (interval != null)
					text += String.format("[%s-(%s)]",
							generator.generateDataValue(index),
							generateExpression(interval.getLeft()));
				else
					text += "[" + generator.generateDataValue(index) + "]";
			} else
				text += "[" + arrayIndex(index) + "]";
		}
		return text;
	}

	/**
	 * Maps an index to an int slot: set-typed values are cast to int, BOOL gives 1 for true and 0
	 * for false, and an integer gives index - 1, so 1 lands in slot 0; other types throw
	 * CsCodeGenerationException.
	 */
	private String arrayIndex(B0DataValue index) {
		if (index.type() instanceof SetType)
			return "(int)" + generator.generateDataValue(index);
		if (index.type() == BasicType.BOOL)
			return generator.generateDataValue(index) + "? 1:0";
		if (index.type().isEqual(BasicType.Z))
			return generator.generateDataValue(index) + "-1";
		throw new CsCodeGenerationException("unsupported array index type: " + index.type());
	}
	
	@Override
	public String setElement() {
		return null;
	}
}
