/*
 * Turns B0 arrays, which are sets of couples from an index tuple to an element, into TypeScript
 * nested native arrays. Types are read by matching a B0 type against the ARRAY_TYPE pattern, then
 * reading the INDEXES and ELEMENT_TYPE resolvers, which are instance state shared by every method.
 * arrayType renders the element type with one "[]" per dimension. arrayExpression renders an
 * ArrayInitialization as a single ArrayUtils.initialiseArray call; any other array value gets a
 * module-level temporary that emitted statements fill. getElement and elementIndex turn B0 index
 * values into zero-based slots, and the generateExpression overloads render the integer bounds
 * they need.
 */
package sk.torvevel.bkpi.generator;

import static java.lang.String.format;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import sk.torvevel.bkpi.generator.TypeScriptGenerator.CodeGenerator;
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
import sk.torvevel.bkpi.model.term.ArithmeticalBinaryExpression.Operator;
import sk.torvevel.bkpi.model.term.ArrayExpression;
import sk.torvevel.bkpi.model.term.ArrayInitialization;
import sk.torvevel.bkpi.model.term.BooleanSetB0;
import sk.torvevel.bkpi.model.term.CoupleSet;
import sk.torvevel.bkpi.model.term.CoupleSet.Couple;
import sk.torvevel.bkpi.model.term.IntegerSetB0;
import sk.torvevel.bkpi.model.term.IntegerTerm;
import sk.torvevel.bkpi.model.term.IntervalB0;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.CartesianProduct;
import sk.torvevel.bkpi.model.types.SetType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;
import sk.torvevel.bkpi.model.types.Z;

public class TypeScriptNativeArrayGenerator implements TypeScriptArrayGenerator {
	/**
	 * These are pattern variables inside ARRAY_TYPE: after ARRAY_TYPE.resolveType they hold the
	 * matched index type and element type, so each reader resolves first and sees whatever the
	 * latest resolve bound.
	 */
	private TypeResolver INDEXES = new TypeResolver();
	private TypeResolver ELEMENT_TYPE = new TypeResolver();

	/**
	 * POW(INDEXES x ELEMENT_TYPE): for several dimensions INDEXES binds to a left-nested product
	 * such as (A x B) x C.
	 */
	private Type ARRAY_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(INDEXES, ELEMENT_TYPE));
	private TypeScriptGenerator generator;

	/**
	 * Keyed by expression type; only the first expression stored for a type is kept, and later
	 * ones with the same type do not replace it.
	 */
	private Map<Type, ArrayExpression> map = new Hashtable<Type, ArrayExpression>();
	
	public TypeScriptNativeArrayGenerator(TypeScriptGenerator generator) {
		this.generator = generator;
	}

	@Override
	public String arrayType(Type type) {
		// This binds INDEXES and ELEMENT_TYPE for this type before they are read below.
		this.ARRAY_TYPE
		.resolveType(type);

		// we are generating for known (checked) data, no matching should fail here
		Type indexType = INDEXES.resolvedType();

		// Peels (A x B) x C by pushing C, then B, then the remaining A; only the count is used, so
		// three dimensions of a number array give number[][][].
		Stack<Type> indexes = new Stack<Type>();
		while (indexType instanceof CartesianProduct) {
			indexes.push(((CartesianProduct) indexType).second());
			indexType = ((CartesianProduct) indexType).first();
		}
		indexes.push(indexType);

		String t = generator.typescriptType(this.ELEMENT_TYPE.resolvedType());
		t += Utilities.repeat("[]", indexes.size());
		return t;
	}

	public void couplesSetInitialization(B0Variable variable, CoupleSet expression,
			TypeScriptGenerator.CodeGenerator generator) {
		// Computed once for all couples and paired with positions by dimension, so each index is
		// shifted by its own dimension's type.
		List<Type> indexTypes = indexTypes(variable.type());
		for (Couple c : expression.couples()) {
			StringBuilder sf = new StringBuilder();
			sf.append(this.generator.generateVariable(variable));
			List<B0DataValue> t = coupleToList(c);
			int dimension = 0;
			// t holds the indexes followed by the value, so all indexes but the last address rows;
			// for ((1|->2)|->5), t is [1, 2, 5] and the loop runs once.
			while (dimension < t.size() - 2) {
				sf.append("[" + this.elementIndex(t.get(dimension), indexTypes.get(dimension++)) + "]");
				// a row exists once an element is written into it
				generator.addStatement(sf + " = " + sf + " || [];\n");
			}
			sf.append("[" + this.elementIndex(t.get(dimension), indexTypes.get(dimension)) + "]");
			sf.append(
					" = " + this.generator.generateDataValue(c.right().type(), c.right(), generator) + ";" + "\n");
			generator.addStatement(sf.toString());
		}
	}

	@Override
	public String arrayExpression(ArrayExpression expression, Type type, CodeGenerator generator) {
		if (!this.map.containsKey(expression.type())) {
			this.map.put(expression.type(), expression);
		}

		// An ArrayInitialization needs no temporary, since it is a single expression; every other
		// kind is declared and then filled by statements.
		if (expression instanceof ArrayInitialization) {
			return arrayInitialization2((ArrayInitialization) expression);
		} else {
			String tname = this.generator.typescriptType(expression.type());
			// A unique name keeps several array temporaries in one module from colliding.
			String vname = this.generator.getNameManager().generateUniqueName("array");
			// the target's type holds the index intervals, the expression's type does not
			LocalVariable v = new LocalVariable(vname, type);
			B0VariableReference r = new B0VariableReference(v);
			this.arrayDefinition(expression);
			// The empty array is declared at module level, and the statements emitted after it
			// write rows and elements into it.
			generator.addDeclaration(String.format("%s:%s = [];" + "\n", this.generator.getNameManager().moduleData(v), tname));

			if (expression instanceof ArrayInitialization) {
				arrayInitialization(r, expression, generator);

				return vname;
			} else if (expression instanceof CoupleSet) {
				couplesSetInitialization(r, (CoupleSet) expression, generator);

				return vname;
			} else {
				throw new UnsupportedOperationException(expression.getClass().getName());
			}
		}

	}

	/**
	 * Builds type text: the element type, then one bracket pair per dimension; for an
	 * ArrayInitialization each bracket holds the generated cardinality of that index range.
	 */
	private String arrayDefinition(ArrayExpression expression) {
		this.ARRAY_TYPE.resolveType(expression.type());
		// we are generating for known (checked) data, no matching should fail here
		Type indexType = INDEXES.resolvedType();
		System.out.println(expression);
		Stack<Type> indexes = new Stack<Type>();
		String result = "";
		while (indexType instanceof CartesianProduct) {
			indexes.push(((CartesianProduct) indexType).second());
			indexType = ((CartesianProduct) indexType).first();
		}
		indexes.push(indexType);
		if (expression instanceof ArrayInitialization) {
			for (B0DataValue index : ((ArrayInitialization) expression).indexes()) {
				result += "[" + generator.generateDataValue(this.rangeCardinality(index)) + "]";
			}
		} else if (expression instanceof CoupleSet) {
			CoupleSet cs = (CoupleSet) expression;
			System.out.println("\tcouple set");
			// 1. find array depth
			Couple key = cs.couples().get(0);
			// coupleToList returns the indexes plus the value, so subtracting one gives the number
			// of dimensions; only the first couple is measured.
			int depth = coupleToList(key).size() - 1;

			// One sorted set per dimension collects distinct generated index texts; only the
			// number of sets affects the result.
			List<Set<String>> elements = new ArrayList<Set<String>>();
			for (int i = 0; i < depth; i++) {
				elements.add(new TreeSet<String>());
			}
			// 2. find indexes items
			for (Couple c : cs.couples()) {
				List<B0DataValue> list = coupleToList(c);
				for (int i = 0; i < list.size() - 1; i++) {
					String item = generator.generateDataValue(list.get(i));
					elements.get(i).add(item);
				}
			}
			System.out.println("\t" + elements);
			for (Set<String> set : elements) {
				result += "[]";
			}
		}
		System.out.println("new " + generator.typescriptType(this.ELEMENT_TYPE.resolvedType()) + result);
		// Resolved again before ELEMENT_TYPE is read, because the resolvers are shared state that
		// other resolveType calls rebind.
		this.ARRAY_TYPE.resolveType(expression.type());
		// When the element type is itself an array type, the first couple's value is defined
		// recursively, and this level's brackets are appended after it.
		if (this.ELEMENT_TYPE.resolvedType().isSubtype(this.ARRAY_TYPE)) {
			CoupleSet cs = (CoupleSet) expression;
			return arrayDefinition(((ArrayExpression) cs.couples().get(0).right())) + result;
		}
		this.ARRAY_TYPE.resolveType(expression.type());
		return generator.typescriptType(this.ELEMENT_TYPE.resolvedType()) + result;
	}

	/**
	 * Flattens a left-nested couple ((a|->b)|->c) into [a, b, c]: rights are pushed while
	 * descending left, then the leftmost value is pushed, and popping restores the order. A plain
	 * (a|->v) gives [a, v].
	 */
	private List<B0DataValue> coupleToList(Couple couple) {
		List<B0DataValue> list = new ArrayList<B0DataValue>();
		Stack<B0DataValue> stack = new Stack<B0DataValue>();
		B0DataValue t = couple;
		while (t instanceof Couple) {
			stack.push(((Couple) t).right());
			t = ((Couple) t).left();
		}
		stack.push(t);
		while (!stack.isEmpty()) {
			list.add(stack.pop());
		}
		return list;
	}

	public String arrayInitialization2(ArrayInitialization expression) {
		// Registers ArrayUtils for import so the returned expression can call initialiseArray.
		generator.getImportBasicMachine().add("ArrayUtils");

		// One call per index, the innermost first: (1..2)*(1..3)*{0} gives
		// initialiseArray(2, initialiseArray(3, 0)), whose rows ArrayUtils copies.
		String result = generator.generateDataValue(expression.value());
		for (int i = expression.indexes().size() - 1; i >= 0; i--)
			result = format("ArrayUtils.initialiseArray(%s, %s)", generator.generateDataValue(this.rangeCardinality(expression.indexes().get(i))), result);
		return result;
	}

	/**
	 * Gives an index set's size as a B0 value: BOOL gives 2, INT gives Integer.MAX_VALUE, and a..b
	 * gives (b-a)+1, so 3..7 gives 5.
	 */
	private B0DataValue rangeCardinality(B0DataValue range) {
		if (range instanceof BooleanSetB0) {
			return new IntegerTerm(2);
		} else if (range instanceof IntegerSetB0) {
			return new IntegerTerm(Integer.MAX_VALUE);
		} else if (range instanceof IntervalB0) {
			IntervalB0 interval = (IntervalB0) range;
			return new ArithmeticalBinaryExpression(Operator.PLUS, new ArithmeticalBinaryExpression(Operator.MINUS,
					interval.maximum(), interval.minimum()), new IntegerTerm(1));
		}

		else if (range instanceof B0VariableReference) {
			DataField field = ((B0VariableReference) range).variable();
			B0DataValue value = generator.implementation().valueOf(field);
			// Enumerated sets count their items; other variables are looked up in valuationsByName by
			// name and measured by their value, so a variable without one there throws.
			if (field instanceof EnumeratedSet) {
				// For an enumerated set the size is its item count, so {RED, GREEN} gives 2.
				return new IntegerTerm(((EnumeratedSet) field).items().size());
			} else {
				System.out.println(generator.implementation().valuations());
				System.out.println(value);
				// This replaces the valueOf result above; a value that is itself a variable
				// reference recurses again.
				value = generator.implementation().valuationsByName.get(field.name());
				if (value == null){
					throw new NullPointerException();
				}
				return rangeCardinality(value);
			}
		}
		else {
			throw new CodeGenerationException("Unsupported range for cardinality: " + range.getClass());
		}
	}

	/**
	 * generates loops for array indexed at once
	 */
	@Override
	public String arrayInitialization(B0Variable lhs, ArrayExpression rhs, CodeGenerator generator) {
		// lhs[*] := arrayInitialization ...
		generator.addStatement(format("%s = [];" + "\n", this.generator.generateVariable(lhs)));

		// Only an ArrayInitialization emits loops; for any other rhs, just the empty lhs array is
		// emitted.
		if (rhs instanceof ArrayInitialization) {
			ArrayInitialization ai = (ArrayInitialization) rhs;
			// Loop variables are consecutive letters from i: i, j, k for three dimensions.
			char counter = 'i';
			List<String> indexes = new ArrayList<String>();
			String row = this.generator.generateVariable(lhs);
			for (B0DataValue index : ai.indexes()) {
				// a row is created before the loop that fills it
				if (!indexes.isEmpty())
					generator.addStatement(format("%s = [];" + "\n", row));
				// For 1..2 by 1..3, this emits a = []; for (let i = 0; i < N1; i++) { a[i] = [];
				// for (let j = 0; j < N2; j++) { a[i][j] = v; } }, where N1 and N2 are the
				// generated cardinalities.
				indexes.add("" + counter);
				generator.addStatement(format("for (let %s = 0; %s < %s; %s++)", counter, counter,
						this.generator.generateDataValue(rangeCardinality(index)), counter));
				generator.openScope();
				// row tracks the prefix a[i] addressed inside the deeper loop, so each new level
				// creates its row first.
				row += "[" + counter + "]";
				counter++;
			}
			String variableValue = this.generator.generateVariable(lhs);
			for (String i : indexes) {
				variableValue += "[" + i + "]";
			}
			generator.addStatement(variableValue + " = " + this.generator.generateDataValue(ai.value()) + ";" + "\n");

			// Closes one scope per index, matching the scopes opened above.
			for (B0DataValue index : ai.indexes()) {
				generator.closeScope();
			}
		}
		// Output goes out only as statements through the code generator, so the returned text is
		// empty.
		return "";
	}

	/*
	 * Generic arithmetical expression generator
	 */
	public String generateExpression(Expression expression) {
		// The casts pick the specific overload at compile time; operands of composite expressions
		// come back here to be dispatched by their runtime class.
		if (expression instanceof BinaryArithmeticalExpression) {
			return generateExpression((BinaryArithmeticalExpression) expression);
		} else if (expression instanceof ExpressionReference) {
			return generateExpression((ExpressionReference) expression);
		} else if (expression instanceof IntegerLiteral) {
			return generateExpression((IntegerLiteral) expression);
		} else if (expression instanceof Negation) {
			return generateExpression((Negation) expression);
		} else {
			throw new CodeGenerationException("Unsuported arithmetical expression class: " + expression.getClass());
		}
	}

	public String generateExpression(ExpressionReference data) {
		return generator.generateDataField(data.getData());
	}

	public String generateExpression(IntegerLiteral expression) {
		return expression.value().toString();
	}

	public String generateExpression(Negation expression) {
		// Parenthesising the operand keeps -(a-b) from reading as -a-b.
		return "-(" + generateExpression(expression.expression()) + ")";
	}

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
			// "%" goes through format as an argument, so the output holds it as it is.
			operator = "%";
			break;
		case POWER:
			// POWER is rendered as a call rather than an infix operator.
			return format("Math.pow(%s, %s)", left, right);
		default:
			throw new CodeGenerationException(
					"Unsuported arithmetical expression operator: " + expression.getOperator());
		}

		// Each operand is parenthesised so any tree keeps its shape: a-(b+c) becomes
		// (a)-((b)+(c)).
		return format("(%s)%s(%s)", left, operator, right);
	}

	@Override
	public String getElement(ArrayFieldVariable variable) {
		// remove(0) pairs the n-th index with the n-th dimension's type, in the order given by
		// indexTypes.
		String result = generator.generateVariable(variable.array());
		List<Type> indexTypes = indexTypes(variable.array().type());
		for (B0DataValue index : variable.indexes()) {
			result += "[" + elementIndex(index, indexTypes.remove(0)) + "]";
		}
		return result;
	}

	/**
	 * Integer indexes are shifted by the interval's lower bound, so a range 3..7 maps 3 to slot 0,
	 * as ArrayUtils sizes the array max-min+1, and so are indexes of a deferred set valued by an
	 * interval (VALUES ITEM = 1..4); other indexes go through arrayIndex.
	 */
	private String elementIndex(B0DataValue index, Type indexType) {
		// Only a set-typed index can have a value here; for other types valued stays null and this
		// branch is skipped.
		B0DataValue valued = (indexType instanceof SetType) ? generator.implementation().valueOf(((SetType) indexType).set()) : null;
		if (valued instanceof IntervalB0) {
			return String.format("%s-(%s)", generator.generateDataValue(index), generator.generateDataValue(((IntervalB0) valued).minimum()));
		}
		// A Z index type carrying an interval is shifted by that interval's left bound expression,
		// so with 3..7 the index 3 goes to slot 0.
		if (index.type().isEqual(BasicType.Z) && indexType instanceof Z && ((Z) indexType).interval() != null) {
			return String.format("%s-(%s)", generator.generateDataValue(index), generateExpression(((Z) indexType).interval().getLeft()));
		}
		return arrayIndex(index);
	}

	/**
	 * Index types in dimension order: (A x B) x C gives [A, B, C].
	 */
	private List<Type> indexTypes(Type arrayType) {
		this.ARRAY_TYPE.resolveType(arrayType);
		Type indexType = INDEXES.resolvedType();
		List<Type> types = new ArrayList<Type>();
		while (indexType instanceof CartesianProduct) {
			// Inserting each second component at the front keeps dimension order while peeling
			// from the right.
			types.add(0, ((CartesianProduct) indexType).second());
			indexType = ((CartesianProduct) indexType).first();
		}
		types.add(0, indexType);
		return types;
	}

	/**
	 * Fallback mapping: set-typed indexes are used as generated, booleans map to 1 or 0, and plain
	 * integers are shifted down by one, so index 1 goes to slot 0.
	 */
	private String arrayIndex(B0DataValue index) {
		if (index.type() instanceof SetType) {
			return generator.generateDataValue(index);
		} else if (index.type() == BasicType.BOOL) {
			return generator.generateDataValue(index) + "? 1:0";
		} else if (index.type().isEqual(BasicType.Z)) {
			return generator.generateDataValue(index) + "-1";
		} else {
			throw new CodeGenerationException("unsupported array index type: " + index.type());
		}
	}

	@Override
	public String setElement() {
		return null;
	}

}
