/*
 * Models a substitution that makes variables become an element of a set, typed during
 * construction. The set expression is checked against PowerSet(T), which resolves T to its element
 * type.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.ExpressionVariable;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class BecomesEltSubstitution extends Substitution {

    private Expression set;
    /**
     * Static, so every instance shares this resolver; each construction resolves it again before
     * reading it.
     */
    private static TypeResolver T = new TypeResolver();
    private static Type SET_TYPE = TypeBuilder.PowerSet(T);

    public BecomesEltSubstitution(List<ExpressionVariable> variables, Expression set) {
        this.set = set;
        set.typeCheckAndResolve(SET_TYPE);
        // only a single variable gets typed from the set's element type
        if (variables.size() == 1) {
            if(variables.get(0).isTyped()) {
                // A variable that already has a type is checked against the element type instead
                // of being retyped.
                variables.get(0).typeCheck(T.resolvedType());
            } else {
                variables.get(0).typeData(T.resolvedType());
            }
        }
    }
}
