package sk.torvevel.bkpi.model.condition;

/**
 * A condition of B0, the implementation twin of Predicate.
 */
public abstract class Condition {
}
