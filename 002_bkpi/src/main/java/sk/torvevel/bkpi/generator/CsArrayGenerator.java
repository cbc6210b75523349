package sk.torvevel.bkpi.generator;

import sk.torvevel.bkpi.model.b0data.ArrayFieldVariable;
import sk.torvevel.bkpi.model.b0data.B0Variable;
import sk.torvevel.bkpi.model.term.ArrayExpression;
import sk.torvevel.bkpi.model.types.Type;

/**
 * Same contract as ArrayGenerator, but fragments are consumed by CsGenerator.CodeGenerator.
 */
public interface CsArrayGenerator {
/**
* @return Type as String representing literal of the generated language  
* for such type that will enable  individual element type  discover 
* (like some enumerable or iterable type is usually required)
* 
*/
String arrayType(Type type);
/**
* @return operation identifier which set element to the array
* NOTE: this fragment should end with opening parenthesis of function invocation, 
*   there will no closing parenthesis, but only operands among  which
*   can appear only arguments of the set operation
*   (index, value);
*/
String setElement();
/**
* @return operation identifier which get element to the array
* in the pattern like array[index]    : syntax_pattern : get_identifier : array_id '[' index=index_expr_id ']'
*/
String getElement(ArrayFieldVariable var);

/**
* @return code initializing the variable with the given array expression
*/
String arrayInitialization(B0Variable var, ArrayExpression expr, CsGenerator.CodeGenerator gen);

/**
 * Returns code for an array expression on its own, without assigning it to a variable.
 */
String arrayExpression(ArrayExpression expr, CsGenerator.CodeGenerator gen);
}
