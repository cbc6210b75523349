/*
 * Turns B0 array values into JavaScript code built on native nested arrays. An array type is a
 * power set of couples from an index tuple to an element. ARRAY_TYPE is matched against that type,
 * which binds INDEXES and ELEMENT_TYPE; because these three resolvers are shared by all calls,
 * each method that reads types resolves them again first. arrayExpression emits either an inline
 * ArrayUtils call for a constant initialisation or a module-level variable filled couple by
 * couple. getElement reads elements back, turning each index into a zero-based position. The
 * generateExpression overloads render the arithmetic of the interval bounds used in those shifts.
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

public class JavaScriptNativeArrayGenerator implements JavaScriptArrayGenerator
{

    /**
     * Index-side placeholder of ARRAY_TYPE: after ARRAY_TYPE.resolveType(t) it holds the index
     * type of t, either a single set for one dimension or left-nested Cartesian products for
     * several.
     */
    private TypeResolver INDEXES      = new TypeResolver();
    /**
     * Element-side placeholder: it holds the element type of the type last resolved through
     * ARRAY_TYPE, and for nested arrays that element type is itself an array type.
     */
    private TypeResolver ELEMENT_TYPE = new TypeResolver();
    /**
     * Pattern P(INDEXES * ELEMENT_TYPE). Its resolvers are instance state, so any nested
     * generation that resolves another array type rebinds them; read them only straight after
     * resolving.
     */
    private Type         ARRAY_TYPE   = TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(INDEXES, ELEMENT_TYPE));
    private JavaScriptGenerator generator;

    /**
     * Holds the first array expression recorded for each array type; a later expression of the
     * same type leaves the entry unchanged.
     */
    private Map<Type, ArrayExpression> map  = new Hashtable<Type, ArrayExpression>();

    /**
     * Renders an array's JavaScript type as the element's JavaScript type followed by one [] per
     * index dimension. For example, an index type (A*B)*C gives three dimensions and so three
     * pairs of brackets.
     */
    @Override
    public String arrayType(Type type)
    {
        ARRAY_TYPE.resolveType(type);
        Type value = INDEXES.resolvedType();
        Stack<Type> stack = new Stack<Type>();
        // Unwinds the left-nested product: each step takes off the last dimension, and the final
        // non-product type is the first dimension, so the stack size equals the dimension count.
        while(value instanceof CartesianProduct)
        {
            stack.push(((CartesianProduct) value).second());
            value = ((CartesianProduct) value).first(); 
        }
        stack.push(value);
        return generator.javascriptType(ELEMENT_TYPE.resolvedType()) + Utilities.repeat("[]", stack.size());
    }

    /**
     * The generator supplies name management, value and type rendering, and the implementation's
     * valuations used for index ranges.
     */
    public JavaScriptNativeArrayGenerator(JavaScriptGenerator generator)
    {
        this.generator = generator;
    }

    /**
     * Emits one assignment per couple into an existing variable. For example, couples ((3,5),7)
     * and ((4,6),8) give lowest [3,5] and the statements v[3-(3)] = v[3-(3)] || [] and
     * v[3-(3)][5-(5)] = 7, then the same for 4 and 6. The first couple fixes the dimension count,
     * so the set must be non-empty and every tuple must have that length.
     */
    public void couplesSetInitialization(B0Variable variable, CoupleSet coupleSet, JavaScriptGenerator.CodeGenerator coder)
    {
        // An integer index is shifted by the lowest index of its dimension, the lower bound
        // getElement shifts by; computed indexes join the lowest literal through Math.min.
        int dimensions = coupleToList(coupleSet.couples().get(0)).size() - 1;
        Integer[] lowest = new Integer[dimensions];
        String[] computed = new String[dimensions];
        for (CoupleSet.Couple couple : coupleSet.couples())
        {
            List<B0DataValue> items = coupleToList(couple);
            for (int i = 0; i < dimensions; i++)
            {
                // Literal indexes, including negated literals, feed the minimum at generation
                // time. Any other index is kept as code and joins computed, so that offset is only
                // known when the generated script runs.
                Integer value = integerLiteral(items.get(i));
                if (value == null)
                    computed[i] = (computed[i] == null) ? generator.generateDataValue(items.get(i)) : "Math.min(" + computed[i] + ", " + generator.generateDataValue(items.get(i)) + ")";
                else if (lowest[i] == null || value < lowest[i])
                    lowest[i] = value;
            }
        }
        for (CoupleSet.Couple couple : coupleSet.couples())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(generator.generateVariable(variable));
            // Tuples nest as left-associated couples, so coupleToList gives the indexes outermost
            // first, then the element value.
            List<B0DataValue> items = coupleToList(couple);
            for (int i = 0; i < dimensions; i++)
            {
                if (i > 0) // a row exists once an element is written into it
                    coder.addStatement(sb + " = " + sb + " || [];\n");
                // The offset is the literal minimum alone, the computed one alone, or Math.min of
                // both. For example, literals 2 and 4 plus an index n give [x-(Math.min(2, n))].
                // Indexes that are not integers go through arrayIndex instead.
                if (items.get(i).type().isEqual(BasicType.Z))
                    sb.append("[" + generator.generateDataValue(items.get(i)) + "-(" + (computed[i] == null ? "" + lowest[i] : lowest[i] == null ? computed[i] : "Math.min(" + lowest[i] + ", " + computed[i] + ")") + ")]");
                else
                    sb.append("[" + arrayIndex(items.get(i)) + "]");
            }
            B0DataValue value = items.get(dimensions);
            sb.append(" = " + generator.generateDataValue(value.type(), value, coder) + ";\n");
            coder.addStatement(sb.toString());
        }
    }

    /**
     * Returns the value of an integer literal or of a negated literal (-2 gives -2); any other
     * value, such as n+1, gives null.
     */
    private Integer integerLiteral(B0DataValue value)
    {
        if (value instanceof IntegerTerm)
            return ((IntegerTerm) value).value();
        if (value instanceof NegativeTerm && ((NegativeTerm) value).expression() instanceof IntegerTerm)
            return -((IntegerTerm) ((NegativeTerm) value).expression()).value();
        return null;
    }

    /**
     * Returns JavaScript code that evaluates to the array. A constant initialisation is returned
     * inline from arrayInitialization2. A couple set gets a fresh module-data variable named from
     * array, declared with this level's empty array and filled by couplesSetInitialization, and
     * its name is returned. Any other kind throws UnsupportedOperationException.
     */
    @Override
    public String arrayExpression(ArrayExpression expression, JavaScriptGenerator.CodeGenerator coder)
    {
        if(!map.containsKey(expression.type()))
        {
            map.put(expression.type(), expression);
        }

        if(expression instanceof ArrayInitialization)
                return arrayInitialization2((ArrayInitialization) expression);
        
        generator.javascriptType(expression.type());
        String name = generator.getNameManager().generateUniqueName("array");
        LocalVariable array          = new LocalVariable(name, expression.type());
        B0VariableReference variable = new B0VariableReference(array);
        // For a couple set this is the empty array [], so the declaration creates only the
        // outermost level; the rows come from the statements added next.
        String definition = arrayDefinition(expression);
        coder.addDeclaration(String.format("%s = %s;\n", generator.getNameManager().moduleData(array), definition));
        if (expression instanceof ArrayInitialization)
        {
            arrayInitialization(variable, expression, coder);
        }
        else if (expression instanceof CoupleSet)
        {
            couplesSetInitialization(variable, (CoupleSet) expression, coder);
        }
        else
            throw new UnsupportedOperationException(expression.getClass().getName());
        return name;
    }

    /**
     * Builds the size suffix for an array literal: one [n] per index range for an initialisation,
     * where n is that range's cardinality, or [] for a couple set. When elements are themselves
     * arrays it recurses into the first couple's value, and it leaves the shared resolvers bound
     * to this expression's type.
     */
    private String arrayDefinition(ArrayExpression expression)
    {
        ARRAY_TYPE.resolveType(expression.type());
        Type value = INDEXES.resolvedType();
        
        System.out.println(expression);
        
        
        Stack<Type> stack = new Stack<Type>();
        String sizes = "";
        while(value instanceof CartesianProduct)
        {
            stack.push(((CartesianProduct) value).second());
            value = ((CartesianProduct) value).first(); 
        }
        stack.push(value);

        if (expression instanceof ArrayInitialization)
        {
            ArrayInitialization init = (ArrayInitialization) expression;
            // For example, indexes 1..2 and BOOL give one suffix holding the cardinality
            // expression (2-1)+1 and one holding 2.
            for (B0DataValue index : init.indexes())
            {
                sizes += "[" + generator.generateDataValue(rangeCardinality(index)) + "]";
            }
        }
        else if(expression instanceof CoupleSet)
        {
            CoupleSet coupleSet = (CoupleSet) expression;
            System.out.println("\tcouple set");

            // Index strings are gathered per dimension, sorted and without duplicates; only the
            // suffix [] is returned from this branch.
            int dimensions = coupleToList(coupleSet.couples().get(0)).size() - 1;
            
            List<java.util.Set<String>> arrays = new ArrayList<java.util.Set<String>>();
            for(int i = 0; i < dimensions; i ++)
                arrays.add(new TreeSet<String>());
            
            for(CoupleSet.Couple couple : coupleSet.couples())
            {
                List<B0DataValue> coupleElements = coupleToList(couple);
              
                for(int i = 0; i < coupleElements.size() - 1; i++)
                {
                    String index = generator.generateDataValue(coupleElements.get(i));
                    arrays.get(i).add(index);
                }
            }
            System.out.println("\t" + arrays);
            // the rows are created by couplesSetInitialization
            sizes = "[]";
        }
            
        System.out.println("new " + generator.javascriptType(ELEMENT_TYPE.resolvedType()) + sizes);
        

        // Generating index values above can resolve the shared resolvers for another array type,
        // as getElement does, so they are bound again before ELEMENT_TYPE is tested.
        ARRAY_TYPE.resolveType(expression.type());
        // For nested arrays the element type is itself an array. The inner definition comes from
        // the first couple's value, but each couple assigns a whole inner array, so only this
        // level's empty array is created. This assumes the expression is a CoupleSet.
        if((ELEMENT_TYPE.resolvedType().isSubtype(ARRAY_TYPE)))
        {
            CoupleSet coupleSet = (CoupleSet) expression;
            
            
            arrayDefinition((ArrayExpression) coupleSet.couples().get(0).right());
            return sizes;
        }
        ARRAY_TYPE.resolveType(expression.type());
        return sizes;
    }

    /**
     * Flattens a left-nested couple into its components in order: ((a,b),c) pushes c, then b, then
     * a, and popping yields [a, b, c].
     */
    private List<B0DataValue> coupleToList(CoupleSet.Couple couple)
    {
        List<B0DataValue> result = new ArrayList<B0DataValue>();
        Stack<B0DataValue> stack = new Stack<B0DataValue>();
        
        B0DataValue left = couple;
        while(left instanceof CoupleSet.Couple)
        {
            stack.push(((CoupleSet.Couple) left).right());
            left = ((CoupleSet.Couple) left).left();
        }
        stack.push(left);
        
        while(!stack.isEmpty())
            result.add(stack.pop());
        return result;
    }

    public String arrayInitialization2(ArrayInitialization init)
    {
        // Registers ArrayUtils as an import of the basic machine so the emitted calls resolve.
        generator.getImportBasicMachine().add("ArrayUtils");
        // One call per index, the innermost first: (1..2)*(1..3)*{0} gives
        // initialiseArray(2, initialiseArray(3, 0)), whose rows ArrayUtils copies.
        String result = generator.generateDataValue(init.value());
        for (int i = init.indexes().size() - 1; i >= 0; i--)
            result = String.format("ArrayUtils.initialiseArray(%s, %s)", generator.generateDataValue(rangeCardinality(init.indexes().get(i))), result);
        return result;
    }

    /**
     * Gives a B0 value for the number of elements in an index range, to be rendered as code. BOOL
     * counts 2 and INTEGER counts Integer.MAX_VALUE. An interval gives max-min+1, built as an
     * expression so symbolic bounds stay symbolic (3..7 gives (7-3)+1 = 5). An enumerated set
     * gives its item count. Other kinds throw CodeGenerationException.
     */
    private B0DataValue rangeCardinality(B0DataValue range)
    {
        if (range instanceof BooleanSetB0)
        {
            return new IntegerTerm(2);
        }
        else if (range instanceof IntegerSetB0)
        {
            return new IntegerTerm(Integer.MAX_VALUE);
        }
        else if (range instanceof IntervalB0)
        {
            IntervalB0 interval = (IntervalB0) range;
            return new ArithmeticalBinaryExpression(ArithmeticalBinaryExpression.Operator.PLUS, new ArithmeticalBinaryExpression(ArithmeticalBinaryExpression.Operator.MINUS, interval.maximum(), interval.minimum()), new IntegerTerm(1));
        }
        else if (range instanceof B0VariableReference)
        {
            // Enumerated sets
            DataField field = ((B0VariableReference) range).variable();
            B0DataValue valuation = generator.implementation().valueOf(field);
            if (field instanceof EnumeratedSet)
            {
                EnumeratedSet enumeratedSet = (EnumeratedSet) field;
                // For example, a set with three items gives 3.
                return new IntegerTerm(enumeratedSet.items().size());
            }
            else
            {
                System.out.println(generator.implementation().valuations());
                System.out.println(valuation);
                // A non-enumerated set reference is looked up by name in valuationsByName and resolved
                // recursively. If it has no valuation, a NullPointerException is thrown.
                valuation = generator.implementation().valuationsByName.get(field.name());
                if(valuation == null)
                    throw new NullPointerException();
                return rangeCardinality(valuation);
            }
        }
        else
            throw new CodeGenerationException("Unsupported range for cardinality: " + range.getClass());
    }
    
    /**
     * Fills an existing variable with nested for loops, one per index range, using loop variables
     * i, j, k and so on. For (1..2)*(1..3)*{0} the output is v = []; then, for i below the first
     * cardinality, v[i] = []; then, for j below the second, v[i][j] = 0, so loop indexes are
     * zero-based. The variable is always set to [] first, only an ArrayInitialization is filled,
     * and the return value is always empty.
     */
    @Override
    public String arrayInitialization(B0Variable variable, ArrayExpression expression, JavaScriptGenerator.CodeGenerator coder)
    {
        generator.javascriptType(expression.type());
        
        
        arrayDefinition(expression);

        coder.addStatement(String.format("%s = [];\n", generator.generateVariable(variable)));
        if (expression instanceof ArrayInitialization)
        {
            ArrayInitialization init = (ArrayInitialization) expression;

            List<String> indexes = new ArrayList<String>();
            char index = 'i';
            String row = generator.generateVariable(variable);
            for (B0DataValue range : init.indexes())
            {
                // a row is created before the loop that fills it
                if (!indexes.isEmpty())
                    coder.addStatement(String.format("%s = [];\n", row));
                // Loop variable names advance by character, from 'i' to 'j' and on, one per
                // dimension.
                indexes.add(""+index);
                coder.addStatement(String.format("for (let %s = 0; %s < %s; %s++)", index, index, generator.generateDataValue(rangeCardinality(range)), index));
                coder.openScope();
                row += "[" + index + "]";
                index++;
            }
            String array = generator.generateVariable(variable);
            for(String i : indexes)
                array += "[" + i + "]";
            // The value is generated once as code but sits in the innermost loop, so it runs for
            // every element.
            coder.addStatement(array + " = " + generator.generateDataValue(init.value()) + ";\n");
            // One closeScope per range balances the openScope calls made above.
            for (B0DataValue range : init.indexes())
                coder.closeScope();
        }
        return "";
    }
    

    /**
     * Dispatches on the runtime class to the matching overload, because Java picks overloads by
     * static type. Unhandled kinds throw CodeGenerationException.
     */
    public String generateExpression(Expression expression)
    {
        if(expression instanceof BinaryArithmeticalExpression)
        {
            return generateExpression((BinaryArithmeticalExpression)expression);
        }
        else if(expression instanceof ExpressionReference)
        {
            return generateExpression((ExpressionReference)expression);
        }
        else if(expression instanceof IntegerLiteral)
        {
            return generateExpression((IntegerLiteral)expression);
        }
        else if(expression instanceof Negation)
        {
            return generateExpression((Negation)expression);
        }
        else
            throw new CodeGenerationException("Unsuported arithmetical expression class: " + expression.getClass());
    }
    
    public String generateExpression(ExpressionReference reference)
    {
        return generator.generateDataField(reference.getData());
    }
    
    public String generateExpression(IntegerLiteral literal)
    {
        return literal.value().toString();
    }
    
    /**
     * The operand is parenthesised, so negating a-b gives -(a-b), not -a-b.
     */
    public String generateExpression(Negation negation)
    {
        return "-(" + generateExpression(negation.expression()) + ")";
    }

    @Override
    public String setElement()
    {
        return null;
    }
    

    /**
     * Both operands are rendered first and wrapped in parentheses, so (a+b)*c comes out as
     * ((a)+(b))*(c) without relying on JavaScript precedence. POWER maps to Math.pow instead of an
     * infix operator.
     */
    public String generateExpression(BinaryArithmeticalExpression expression)
    {
        String left = generateExpression(expression.getLeft());
        String right = generateExpression(expression.getRight());
        String operator;
        switch(expression.getOperator())
        {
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
            {
                return String.format("Math.pow(%s, %s)", left, right);
            }
            default:
                throw new CodeGenerationException("Unsuported arithmetical expression operator: " + expression.getOperator());
        }
        return String.format("(%s)%s(%s)",left, operator, right);
    }


    /**
     * Renders a read of an array element as the variable followed by one bracketed, zero-based
     * index per given index, outermost dimension first.
     */
    @Override
    public String getElement(ArrayFieldVariable variable)
    {
        String result = generator.generateVariable(variable.array());
        
        // The index types of all dimensions are read before any index is generated, since an
        // index that is itself an array element resolves the shared resolvers again. (A*B)*C
        // pops A, B, C.
        ARRAY_TYPE.resolveType(variable.array().type());
        Type value = INDEXES.resolvedType();
        Stack<Type> stack = new Stack<Type>();
        while(value instanceof CartesianProduct)
        {
            stack.push(((CartesianProduct) value).second());
            value = ((CartesianProduct) value).first();
        }
        stack.push(value);
        for(B0DataValue index : variable.indexes())
        {
            // Dimensions are popped in step with the indexes, so more indexes than dimensions
            // raise EmptyStackException, while fewer indexes leave an access to a whole inner
            // array.
            Type dimension = stack.pop();
            // A deferred set valued by an interval (VALUES ITEM = 1..4) is shifted by its lower bound.
            B0DataValue valued = (dimension instanceof SetType) ? generator.implementation().valueOf(((SetType) dimension).set()) : null;
            if(valued instanceof IntervalB0)
                result += String.format("[%s-(%s)]", generator.generateDataValue(index), generator.generateDataValue(((IntervalB0) valued).minimum()));
            else if(index.type().isEqual(BasicType.Z))
            {
                // Integer indexes are shifted by their dimension's lower bound to make them
                // zero-based. If the index type carries no interval, the index is used as it is.
                IntervalExpression expression = (dimension instanceof Z) ? ((Z) dimension).interval() : null;
                // For example, a dimension typed by the interval 5..9 turns index n into [n-(5)],
                // so 5 maps to 0 and 9 maps to 4.
                if(expression != null)
                    result += String.format("[%s-(%s)]", generator.generateDataValue(index), generateExpression(expression.getLeft()));
                else
                    result += "[" + generator.generateDataValue(index) + "]";
            }
            else
                result += "[" + arrayIndex(index) + "]";
            
        }
        return result;
    }
    
    /**
     * Turns an index into a position. A set-typed index is used as rendered, and a boolean becomes
     * 1 for true and 0 for false. A plain integer is taken as one-based and lowered by 1. Any
     * other type throws CodeGenerationException.
     */
    private String arrayIndex(B0DataValue index)
    {
        if(index.type() instanceof SetType)
        {
            return generator.generateDataValue(index);
        }
        else if(index.type() == BasicType.BOOL)
        {
            return generator.generateDataValue(index) + "? 1:0";
        }
        else if(index.type().isEqual(BasicType.Z))
        {
            return generator.generateDataValue(index) + "-1";
        }
        else
            throw new CodeGenerationException("unsupported array index type: " + index.type());
    }

    
    
}
