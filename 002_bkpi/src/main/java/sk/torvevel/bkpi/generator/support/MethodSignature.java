/*
 * Mutable holder for a method's name, modifiers, return type and parameter types.
 */
package sk.torvevel.bkpi.generator.support;

import java.util.ArrayList;

public class MethodSignature {

	public String name;
	public int modifiers;
	public String returnType;
	public ArrayList<String> parameterTypes = new ArrayList<String>();
	
}
