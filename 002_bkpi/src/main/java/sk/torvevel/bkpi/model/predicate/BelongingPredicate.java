/*
 * Builds a membership predicate between an element expression and a set expression, and
 * type-checks both in the constructor. The right side must already be typed as a power set. The
 * element type taken from that power set either types an untyped reference on the left or is
 * checked against the left's own type.
 */
package sk.torvevel.bkpi.model.predicate;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.expression.ExpressionReference;
import sk.torvevel.bkpi.model.types.Type;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeCheckException;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class BelongingPredicate extends BinaryExpressionPredicate {

  private Operator operator;
  /**
   * A fresh resolver for each instance. Field initialisers run after super(left, right) returns
   * and before the rest of the constructor, so T and SET are ready for the checks.
   */
  private TypeResolver T = new TypeResolver();
  private Type SET = TypeBuilder.PowerSet(T);

  public BelongingPredicate(Expression left, Operator operator, Expression right) {
    super(left, right);
    if(!right.isTyped()) {
      throw new TypeCheckException("expression not typed yet: " + right);
    }
    if(!right.type().isCompatibile(SET)) {
      throw new TypeCheckException("expected type: Powerset(?)");
    }
    // Resolving SET against the right's type is what lets T.resolvedType() give the element type
    // read below, e.g. Z when the right side has type PowerSet(Z).
    SET.resolveType(right.type());
    // Only BELONGING may type an untyped reference; with NON_BELONGING an untyped left fails the
    // isTyped check below.
    if(!left.isTyped() && left instanceof ExpressionReference &&
            operator == Operator.BELONGING) {
      ((ExpressionReference) left).getData().typeData(T.resolvedType());
    } else {
      if (!left.isTyped()) {
        throw new TypeCheckException("expression not typed yet: " + left);
      }
      if (!left.type().isCompatibile(T.resolvedType())) {
        throw new TypeCheckException(left.type() + " not compatibile with " + T.resolvedType() + "\nleft:" + left + " right: " + right);
      }
      if (left.type().inference(T.resolvedType()).containsGenricType()) {
        throw new TypeCheckException("predicate contains Generic Type: " + left.type().inference(T.resolvedType()).containsGenricType());
      }
    }
    this.operator = operator;
  }

  public Operator getOperator() {
    return operator;
  }

  @Override
  public String toString() {
    return left + " belongs " + right;
  }

  public BinaryExpressionPredicate newInstance(Expression left, Expression right) {
    return new BelongingPredicate(left, operator, right);
  }

  public enum Operator {
    BELONGING, NON_BELONGING
  }

}
