/*
 * Generates Java source text for B0 arrays: the array type name, allocation expressions,
 * element-filling statements and element-access expressions. A B0 array type is a power set of a
 * Cartesian product of an index type and an element type. Resolving the shared ARRAY_TYPE pattern
 * against a concrete type fills the INDEXES and ELEMENT_TYPE resolvers, which each method reads
 * straight away. Index products nest to the left, so each method unwinds them through a Stack to
 * get the dimensions in order. Expressions are returned as strings, while declarations and
 * statements go to the CodeGenerator passed in. Any nested call re-resolves the shared resolvers,
 * so resolved types must be read before such a call.
 */
package sk.torvevel.bkpi.generator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import sk.torvevel.bkpi.generator.JavaGenerator.CodeGenerator;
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
import sk.torvevel.bkpi.model.term.NegativeTerm;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.CartesianProduct;
import sk.torvevel.bkpi.model.types.SetType;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;
import sk.torvevel.bkpi.model.types.Z;

public class JavaNativeArrayGenerator implements ArrayGenerator {
	/**
	 * Filled by resolving ARRAY_TYPE and overwritten by every later resolution, including
	 * recursive ones.
	 */
	private TypeResolver INDEXES = new TypeResolver();
	private TypeResolver ELEMENT_TYPE = new TypeResolver();

	/**
	 * Pattern POW(INDEXES x ELEMENT_TYPE) that is matched against concrete array types to split
	 * them into index and element types.
	 */
	private Type ARRAY_TYPE = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(INDEXES, ELEMENT_TYPE));

	private JavaGenerator generator;
	/**
	 * Keeps the first array expression seen for each array type; later expressions of the same
	 * type do not replace it.
	 */
	private Map<Type, ArrayExpression> map = new Hashtable<>();

	public JavaNativeArrayGenerator(JavaGenerator generator) {
		this.generator = generator;
	}

	@Override
	public String arrayType(Type type) {
		ARRAY_TYPE.resolveType(type);

		// For (A x B) x C this loop pushes C, then B, then A, so the stack size is the number of
		// dimensions, here 3.
		Type indexType = INDEXES.resolvedType();
		Stack<Type> indexes = new Stack<>();
		while (indexType instanceof CartesianProduct) {
			indexes.push(((CartesianProduct) indexType).second());
			indexType = ((CartesianProduct) indexType).first();
		}
		indexes.push(indexType);

		// Elements are boxed, because ArrayUtils.initialiseArray takes arrays of objects.
		return JavaGenerator.boxed(generator.javaType(ELEMENT_TYPE.resolvedType())) + Utilities.repeat("[]", indexes.size());
	}

	public void couplesSetInitialization(B0Variable left, CoupleSet set, CodeGenerator generator) {
		// An integer index is shifted by the smallest index of its dimension, the lower bound
		// of the domain the couples cover, as getElement shifts by the declared interval:
		// {0|->a, 1|->b} and {1|->a, 2|->b} both start at slot 0. Computed indexes join the
		// smallest literal through Math.min.
		int dimensions = coupleToList(set.couples().get(0)).size() - 1;
		Integer[] lowest = new Integer[dimensions];
		String[] computed = new String[dimensions];
		for (Couple couple : set.couples()) {
			List<B0DataValue> components = coupleToList(couple);
			for (int i = 0; i < dimensions; i++) {
				Integer value = integerLiteral(components.get(i));
				// A non-literal index cannot be compared at generation time, so it is folded into
				// a runtime Math.min expression.
				if (value == null)
					computed[i] = (computed[i] == null) ? this.generator.generateDataValue(components.get(i)) : "Math.min(" + computed[i] + ", " + this.generator.generateDataValue(components.get(i)) + ")";
				else if (lowest[i] == null || value < lowest[i])
					lowest[i] = value;
			}
		}
		for (Couple couple : set.couples()) {
			StringBuilder b = new StringBuilder();
			b.append(this.generator.generateVariable(left));

			List<B0DataValue> components = coupleToList(couple);
			for (int i = 0; i < dimensions; i++) {
				B0DataValue index = components.get(i);
				// Worked example: for {1|->a, 2|->b}, lowest is 1 and nothing is computed, which
				// emits x[1-(1)] = a; and x[2-(1)] = b;. Indexes of other types go through
				// arrayIndex.
				if (index.type().isEqual(BasicType.Z))
					b.append("[" + this.generator.generateDataValue(index) + "-(" + (computed[i] == null ? "" + lowest[i] : lowest[i] == null ? computed[i] : "Math.min(" + lowest[i] + ", " + computed[i] + ")") + ")]");
				else
					b.append("[" + arrayIndex(index) + "]");
			}

			B0DataValue value = components.get(dimensions);
			// The value is generated with its type and this CodeGenerator, so a nested array value
			// can add its own declarations first.
			b.append(" = " + this.generator.generateDataValue(value.type(), value, generator) + ";\n");
			generator.addStatement(b.toString());

		}
	}

	/**
	 * Returns the integer only for a plain literal or a negated literal, for example -5 for the
	 * negation of 5. Any other value gives null.
	 */
	private Integer integerLiteral(B0DataValue value) {
		if (value instanceof IntegerTerm)
			return ((IntegerTerm) value).value();
		if (value instanceof NegativeTerm && ((NegativeTerm) value).expression() instanceof IntegerTerm)
			return -((IntegerTerm) ((NegativeTerm) value).expression()).value();
		return null;
	}

	@Override
	public String arrayExpression(ArrayExpression expression, CodeGenerator generator) {
		if (!map.containsKey(expression.type())) {
			map.put(expression.type(), expression);
		}
		// An initialization with a single fill value becomes an inline expression, so it needs no
		// temporary variable.
		if (expression instanceof ArrayInitialization) {
			return arrayInitialization2((ArrayInitialization) expression);
		}

		// Other array expressions get a fresh local variable that is declared and filled with one
		// assignment per element. The returned variable name then stands for the array.
		String array = this.generator.javaType(expression.type());
		String uniqueName = this.generator.getNameManager().generateUniqueName("array");

		LocalVariable variable = new LocalVariable(uniqueName, expression.type());
		B0VariableReference reference = new B0VariableReference(variable);

		String arrayDefinition = arrayDefinition(expression);

		generator.addDeclaration(String.format("%s %s = new %s;\n", array,
				this.generator.getNameManager().moduleData(variable), arrayDefinition));

		if (expression instanceof ArrayInitialization) {
			arrayInitialization(reference, expression, generator);
		} else if (expression instanceof CoupleSet) {
			couplesSetInitialization(reference, (CoupleSet) expression, generator);
		} else {
			// Array expressions that are neither initializations nor couple sets cannot be
			// generated.
			throw new UnsupportedOperationException(expression.getClass().getName());
		}

		return uniqueName;
	}

	/**
	 * Builds the text after new, the boxed element type followed by one size per dimension, for
	 * example Integer[2][3].
	 */
	private String arrayDefinition(ArrayExpression expression) {
		ARRAY_TYPE.resolveType(expression.type());
		Type indexType = INDEXES.resolvedType();
		System.out.println(expression);
		Stack<Type> indexes = new Stack<>();
		String definition = "";

		while (indexType instanceof CartesianProduct) {

			indexes.push(((CartesianProduct) indexType).second());
			indexType = ((CartesianProduct) indexType).first();
		}
		indexes.push(indexType);

		if (expression instanceof ArrayInitialization) {
			ArrayInitialization initialization = (ArrayInitialization) expression;

			for (B0DataValue index : initialization.indexes()) {
				// Each dimension's size is the cardinality expression of its index range.
				definition += "[" + generator.generateDataValue(rangeCardinality(index)) + "]";
			}
		} else if (expression instanceof CoupleSet) {
			CoupleSet set = (CoupleSet) expression;
			System.out.println("\tcouple set");

			// Each dimension is sized by the number of distinct generated index texts. Worked
			// example: (0|->1)|->a, (0|->2)|->b and (1|->1)|->c give {0,1} and {1,2}, so [2][2].
			// Indexes that are equal in value but written differently are counted separately.
			int size = coupleToList(set.couples().get(0)).size() - 1;

			// one set of distinct index values per dimension
			List<Set<String>> sets = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				sets.add(new TreeSet<String>());
			}
			for (Couple couple : set.couples()) {
				List<B0DataValue> couple2List = coupleToList(couple);

				for (int i = 0; i < couple2List.size() - 1; i++) {
					String data = generator.generateDataValue(couple2List.get(i));
					sets.get(i).add(data);
				}
			}
			System.out.println("\t" + sets);
				for (Set<String> indexValues : sets) {
					definition += "[" + indexValues.size() + "]";
				}
		}

		System.out.println("new " + generator.javaType(ELEMENT_TYPE.resolvedType()) + definition);

		ARRAY_TYPE.resolveType(expression.type());
		// The type resolver is shared state that the recursive call overwrites, so it is resolved
		// again here. When the element type is itself an array, the inner array's dimensions,
		// built from the first couple's value, follow this level's: Integer[outer][inner].
		if (ELEMENT_TYPE.resolvedType().isSubtype(ARRAY_TYPE)) {
			// Nested element arrays are only handled for couple sets. The inner array is sized
			// from the first couple's value alone.
			CoupleSet set = (CoupleSet) expression;
			String inner = arrayDefinition((ArrayExpression) set.couples().get(0).right());
			// Worked example: an inner Integer[3] and an outer [2] are spliced into Integer[2][3].
			return inner.substring(0, inner.indexOf('[')) + definition + inner.substring(inner.indexOf('['));
		}

		ARRAY_TYPE.resolveType(expression.type());
		return JavaGenerator.boxed(generator.javaType(ELEMENT_TYPE.resolvedType())) + definition;
	}

	// Flattens a left-nested couple into its components, leftmost first.
	private List<B0DataValue> coupleToList(Couple couple) {
		List<B0DataValue> values = new ArrayList<>();
		Stack<B0DataValue> data = new Stack<>();

		B0DataValue value = couple;

		// Worked example: ((a|->b)|->c) pushes c, then b, then a, and popping gives [a, b, c].
		while (value instanceof Couple) {
			data.push(((Couple) value).right());
			value = ((Couple) value).left();
		}
		data.push(value);

		while (!data.isEmpty()) {
			values.add(data.pop());
		}
		return values;
	}

	public String arrayInitialization2(ArrayInitialization init) {
		String definition = arrayDefinition(init);
		// The cast gives back the array type that initialiseArray infers as Object[] for nested
		// arrays: Integer[2][3] is cast to Integer[][].
		String cast = definition.substring(0, definition.indexOf('['));
		// Only brackets at depth zero add [] to the cast, so brackets inside a size expression are
		// skipped. For example, Integer[a[0]][3] gives the cast Integer[][].
		int depth = 0;
		for (char c : definition.substring(cast.length()).toCharArray()) {
			if (c == '[' && depth++ == 0)
				cast += "[]";
			else if (c == ']')
				depth--;
		}
		// Produces a single expression that allocates the array and fills every cell with the
		// initial value.
		return String.format("(%s) ArrayUtils.initialiseArray(new %s, %s)", cast, definition,
				generator.generateDataValue(init.value()));
	}

	/**
	 * Gives the number of slots a dimension needs for an index range, as a B0 value so that it can
	 * be generated as Java.
	 */
	private B0DataValue rangeCardinality(B0DataValue range) {
		if (range instanceof BooleanSetB0) {
			// BOOL has two values, mapped to slots 0 and 1 by arrayIndex.
			return new IntegerTerm(2);
		} else if (range instanceof IntegerSetB0) {
			return new IntegerTerm(Integer.MAX_VALUE);
		} else if (range instanceof IntervalB0) {
			IntervalB0 interval = (IntervalB0) range;

			// Builds max - min + 1, so the interval 3..7 gives 5 slots.
			return new ArithmeticalBinaryExpression(Operator.PLUS,
					new ArithmeticalBinaryExpression(Operator.MINUS, interval.maximum(), interval.minimum()),
					new IntegerTerm(1));

		} else if (range instanceof B0VariableReference) {
			DataField data = ((B0VariableReference) range).variable();
			B0DataValue value = generator.implementation().valueOf(data);

			// An enumerated set sizes the dimension by its item count. Any other referenced set is
			// looked up by name in valuationsByName and sized from that value, recursively.
			if (data instanceof EnumeratedSet) {
				return new IntegerTerm(((EnumeratedSet) data).items().size());
			} else {
				System.out.println(generator.implementation().valuations());
				System.out.println(value);
				// The sized value comes from valuationsByName under the set's name. The recursion
				// ends once the value is an interval, a basic set or an enumerated set.
				value = generator.implementation().valuationsByName.get(data.name());
				if (value == null) {
					// A set with no valuation has no size, so generation stops here.
					throw new NullPointerException();
				}
				return rangeCardinality(value);
			}
		} else {
			throw new JavaCodeGenerationException("Unsupported range for cardinality: " + range.getClass());
		}
	}

	@Override
	public String arrayInitialization(B0Variable array, ArrayExpression expression, CodeGenerator generator) {
		String arrayType = this.generator.javaType(expression.type());
		String arrayDefinition = arrayDefinition(expression);

		generator.addStatement(String.format("%s = new %s;\n", this.generator.generateVariable(array), arrayDefinition));

		if (expression instanceof ArrayInitialization) {
			ArrayInitialization initialization = (ArrayInitialization) expression;
			List<String> indexes = new ArrayList<>();

			char index = 'i';

			for (B0DataValue value : initialization.indexes()) {
				indexes.add("" + index);

				generator.addStatement(String.format("for (int %1$s = 0; %1$s < %2$s; %1$s++)", index,
						this.generator.generateDataValue(rangeCardinality(value))));

				// Each loop opens a scope that is closed, in the same number, after the cell
				// assignment, so the assignment sits inside all the loops.
				generator.openScope();
				// Advancing the char gives the next loop variable name. For example, two
				// dimensions give i and j and the target array[i][j].
				index++;
			}

			String arrayName = this.generator.generateVariable(array);

			for (String indexName : indexes) {
				arrayName += "[" + indexName + "]";
			}
			generator.addStatement(arrayName + " = " + this.generator.generateDataValue(initialization.value()) + ";\n");

			for (B0DataValue value : initialization.indexes()) {
				generator.closeScope();
			}
		}
		return "";
	}

	/**
	 * Dispatches on the runtime class to the matching overload. The casts make Java pick the
	 * specific overload instead of recursing into this one.
	 */
	public String generateExpression(Expression expression) {
		if (expression instanceof BinaryArithmeticalExpression) {
			return generateExpression((BinaryArithmeticalExpression) expression);
		} else if (expression instanceof ExpressionReference) {
			return generateExpression((ExpressionReference) expression);
		} else if (expression instanceof IntegerLiteral) {
			return generateExpression((IntegerLiteral) expression);
		} else if (expression instanceof Negation) {
			return generateExpression((Negation) expression);
		} else {
			throw new JavaCodeGenerationException("Unsuported arithmetical expression class: " + expression.getClass());
		}
	}

	public String generateExpression(ExpressionReference expression) {
		return generator.generateDataField(expression.getData());
	}

	public String generateExpression(IntegerLiteral expression) {
		return expression.value().toString();
	}

	public String generateExpression(Negation expression) {
		// The operand is parenthesized, so negating a - b gives -(a-b) instead of -a-b.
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
			operator = "%";
			break;
		case POWER:
			// Power has no Java operator, so it becomes a Math.pow call, which yields a double.
			return String.format("Math.pow(%s, %s)", left, right);
		default:
			throw new JavaCodeGenerationException(
					"Unsuported arithmetical expression operator: " + expression.getOperator());
		}
		// Both operands are parenthesized so that nested expressions keep their tree structure: 1
		// - (n * 2) gives (1)-((n)*(2)).
		return String.format("(%s)%s(%s)", left, operator, right);
	}

	@Override
	public String getElement(ArrayFieldVariable variable) {
		String result = generator.generateVariable(variable.array());

		// The index types of all dimensions are read once, before index values are generated,
		// because a nested array index resolves the shared resolvers again. Products nest to the
		// left: (A x B) x C gives A, B, C.
		ARRAY_TYPE.resolveType(variable.array().type());
		Type indexType = INDEXES.resolvedType();
		Stack<Type> indexTypes = new Stack<>();
		while (indexType instanceof CartesianProduct) {
			indexTypes.push(((CartesianProduct) indexType).second());
			indexType = ((CartesianProduct) indexType).first();
		}
		indexTypes.push(indexType);

		for (B0DataValue index : variable.indexes()) {
			// The stack yields the dimensions in declaration order, one for each index of the
			// access.
			Type dimension = indexTypes.pop();
			// a deferred set valued by an interval (VALUES ITEM = 1..4) is shifted by its lower bound
			B0DataValue valued = (dimension instanceof SetType) ? generator.implementation().valueOf(((SetType) dimension).set()) : null;
			if (valued instanceof IntervalB0) {
				result += String.format("[%s-(%s)]", generator.generateDataValue(index), generator.generateDataValue(((IntervalB0) valued).minimum()));
			} else if (index.type().isEqual(BasicType.Z)) {
				// integer indexes are shifted by the lower bound of the index interval
				IntervalExpression interval = (dimension instanceof Z) ? ((Z) dimension).interval() : null;
				// Worked example: with index type Z over 1..4 and index k, this gives a[k-(1)], so
				// 1 maps to slot 0. Without an interval, the index is used unshifted.
				if (interval != null) {
					result += String.format("[%s-(%s)]", generator.generateDataValue(index),
							generateExpression(interval.getLeft()));
				} else {
					result += "[" + generator.generateDataValue(index) + "]";
				}
			} else {
				result += "[" + arrayIndex(index) + "]";
			}
		}
		return result;
	}

	/**
	 * Maps an index value to a zero-based Java slot. An enumerated value uses its index field, a
	 * boolean uses 1 for true and 0 for false, and an integer is decremented by one.
	 */
	private String arrayIndex(B0DataValue value) {
		if (value.type() instanceof SetType) {
			return generator.generateDataValue(value) + ".index";
		}
		if (value.type() == BasicType.BOOL) {
			return generator.generateDataValue(value) + "? 1:0";
		}
		if (value.type().isEqual(BasicType.Z)) {
			return generator.generateDataValue(value) + "-1";
		}
		// Any other index type has no slot mapping.
		throw new JavaCodeGenerationException("unsupported array index type: " + value.type());
	}

	@Override
	public String setElement() {
		return null;
	}

}
