/*
 * Picks the modification policy for a class name and tells whether it restricts anything. The
 * lookup returns the first entry named exactly as the target. Failing that, it returns the last
 * "#GLOBAL" entry, or a fresh ClassModificationPolicy if the list has none.
 */
package sk.torvevel.bkpi.generator.support;

import java.util.ArrayList;

import sk.torvevel.bkpi.extensions.ClassModificationPolicy;

public class ModificationPolicyResolver 
{
	/** Language modification policy.*/
	ArrayList<ClassModificationPolicy> languageModificationPolicy;
	/**
	 * Konstruktor triedy.
	 */
	public ModificationPolicyResolver(ArrayList<ClassModificationPolicy> languageModificationPolicy)
	{
		this.languageModificationPolicy = languageModificationPolicy;
}
	/**
	 * Function returns modification policy for given class.
	 */
	public ClassModificationPolicy getClassModificationPolicy(String target)
	{
		ClassModificationPolicy global = new ClassModificationPolicy();
		for (ClassModificationPolicy classModificationPolicy : languageModificationPolicy)
		{			
			if (classModificationPolicy.getClassName().equals(target))
			{
				return classModificationPolicy;
			}
			else
			{
				if (classModificationPolicy.getClassName().equals("#GLOBAL"))
				{
					global = classModificationPolicy;
				}			
			}
		}		
		return global;
	}
	/**
	 * Function resolves which modification policy to apply.
	 */
	public boolean ApplyModificationPolicy(String target)
	{
		// Each call repeats the list scan; the result is false only when the method, attribute and
		// constructor policies all have index 0.
		if ((getClassModificationPolicy(target).getMethodPolicy()).index == 0 &&
				(getClassModificationPolicy(target).getAtributePolicy()).index == 0  &&
				(getClassModificationPolicy(target).getConstructorPolicy()).index == 0)
		{
			return false;
		} 
		else
		{
			return true;
		}
	}
}
