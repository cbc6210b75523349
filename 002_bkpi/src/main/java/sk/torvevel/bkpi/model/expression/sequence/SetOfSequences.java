/*
 * Types the sequence-set constructors over a base set: the operand is matched as P(T), and every
 * kind gets the type P(P(Z×T)), so P(A) gives P(P(Z×A)). toString prints the kind's keyword before
 * the argument.
 */
package sk.torvevel.bkpi.model.expression.sequence;

import sk.torvevel.bkpi.model.expression.Expression;
import sk.torvevel.bkpi.model.types.BasicType;
import sk.torvevel.bkpi.model.types.TypeBuilder;
import sk.torvevel.bkpi.model.types.TypeResolver;

public class SetOfSequences extends Expression{
	
	/**
	 * The five kinds differ only in the keyword that toString prints; typing is the same for all
	 * of them.
	 */
	public enum Type{
		SEQUENCE("seq"),
		NON_EMPTY_SEQUENCE("seq1"),
		INJECTIVE_SEQUENCE("iseq"),
		INJECTIVE_NON_EMPTY_SEQUENCE("iseq1"),
		PERMUTATION("perm");
		
		private String bName;
		
		Type(String bName){
			this.bName=bName;
		}
	}
	
	private TypeResolver T=new TypeResolver();
	private final Type function;
	private final Expression argument;
	
	public SetOfSequences(Type function, Expression argument) {
		argument.typeCheckAndResolve(TypeBuilder.PowerSet(T));
		
		type=TypeBuilder.PowerSet(TypeBuilder.PowerSet(TypeBuilder.CartesianProduct(BasicType.Z, T.resolvedType())));
		
		this.function=function;
		this.argument=argument;
	}

	@Override
	public String toString(){
		return function.bName + "(" + argument +")";
	}
}
