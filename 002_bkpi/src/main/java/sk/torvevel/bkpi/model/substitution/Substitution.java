/*
 * Empty abstract base type that the substitution node classes here extend.
 */
package sk.torvevel.bkpi.model.substitution;

public abstract class Substitution {
	
}
