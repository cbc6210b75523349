/*
 * Models a multiple assignment that pairs each variable with the expression at the same index. The
 * constructor infers or checks each variable's type before storing the lists.
 */
package sk.torvevel.bkpi.model.substitution;

import java.util.List;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.ExpressionVariable;
import sk.torvevel.bkpi.model.types.TypeCheckException;

public class BecomesEqualSubstitution extends Substitution {

    private List<ExpressionVariable> variables;
    private List<Expression> expressions;

    public BecomesEqualSubstitution(List<ExpressionVariable> variables, List<Expression> expressions) {
        // The loop runs over the variables, so expressions must be at least as long. Extra
        // expressions are never checked.
        for(int i = 0; i < variables.size(); i++) {
            ExpressionVariable var = variables.get(i);
            Expression expr = expressions.get(i);
            // A failure partway through leaves the earlier variables already typed, because
            // typeData changes their data in place.
            if(var.type() != null) {
                if (!var.type().isCompatibile(expr.type())) {
                    throw new TypeCheckException(var.type() + " not compatibile with " + expr.type());
                }
            } else {
                var.typeData(expr.type());
            }
        }
        this.variables = variables;
        this.expressions = expressions;
    }

    @Override
    public String toString() {
        return "BecomesEqualSubstitution";
    }

    public List<ExpressionVariable> getVariables() {
        return variables;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }
}
