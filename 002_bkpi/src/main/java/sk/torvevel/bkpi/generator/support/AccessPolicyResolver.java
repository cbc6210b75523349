/*
 * Decides, per target class name, which kinds of access restriction apply. Each policy entry packs
 * three flags into one decimal number: hundreds for report, tens for comment, ones for code. Each
 * ByX method returns at the first entry whose name equals the target. Otherwise it falls back to
 * the last "#ALL" entry, or to a fresh ClassAccessPolicy when the list has none.
 * applyAllForbiddenExceptAllowed ORs the three answers.
 */
package sk.torvevel.bkpi.generator.support;

import java.util.ArrayList;

import sk.torvevel.bkpi.extensions.ClassAccessPolicy;

public class AccessPolicyResolver 
{
	/** Map language access policy.*/
	ArrayList<ClassAccessPolicy> languageAccessPolicy;
	/**
	 * Konctruktor triedy.
	 */
	public AccessPolicyResolver(ArrayList<ClassAccessPolicy> languageAccessPolicy)
	{
		this.languageAccessPolicy = languageAccessPolicy;
	}
	/**
	 * Function resolves whether to apply all forbidden except allowed by code access policy. 
	 */
	public boolean applyAllForbiddenExceptAllowedByCode(String target)
	{
		// Fallback used when neither the target nor "#ALL" is listed; its value comes from
		// ClassAccessPolicy's defaults.
		ClassAccessPolicy all = new ClassAccessPolicy();
		for (ClassAccessPolicy classAccessPolicy : languageAccessPolicy)
		{
			// The "#ALL" test comes first, so a later "#ALL" entry replaces an earlier one, and a
			// target named "#ALL" is answered from the fallback.
			if (classAccessPolicy.getClassName().equals("#ALL"))
			{
				all = classAccessPolicy;
			} 
			else
			{
				if (classAccessPolicy.getClassName().equals(target))
				{
					Integer accessPolicy = classAccessPolicy.getClassAccessPolicy();
					// Strips the report and comment digits to leave the code digit: 101 becomes 1,
					// so true, while 110 becomes 10 and then 0, so false.
					if (accessPolicy > 99)
					{
						accessPolicy = (accessPolicy) - 100;
					}
					if (accessPolicy > 9)
					{
						accessPolicy = (accessPolicy) - 10;
					}
					if (accessPolicy > 0) {
						return true;
					} else
					{
						return false;
					}
				}
			}
		}
		Integer accessPolicy = all.getClassAccessPolicy();
		if (accessPolicy > 99)
		{
			accessPolicy = (accessPolicy) - 100;
		}
		if (accessPolicy > 9)
		{
			accessPolicy = (accessPolicy) - 10;
		}
		if (accessPolicy > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Function resolves whether to apply all forbidden except allowed by comment access policy. 
	 */
	public boolean applyAllForbiddenExceptAllowedByComment(String target)
	{
		ClassAccessPolicy all = new ClassAccessPolicy();
		for (ClassAccessPolicy classAccessPolicy : languageAccessPolicy)
		{
			if (classAccessPolicy.getClassName().equals("#ALL"))
			{
				all = classAccessPolicy;
			}			
			else
			{
				if (classAccessPolicy.getClassName().equals(target))
				{
					Integer accessPolicy = classAccessPolicy.getClassAccessPolicy();
					if (accessPolicy > 99)
					{
						accessPolicy = (accessPolicy) - 100;
					}
					// With the report digit removed, the tens digit decides: 110 gives 10, so
					// true; 101 gives 1, so false.
					if (accessPolicy > 9)
					{
						return true;
					} else
					{
						return false;
					}
				}
			}
		}		
		Integer accessPolicy = all.getClassAccessPolicy();
		if (accessPolicy > 99)
		{
			accessPolicy = (accessPolicy) - 100;
		}
		if (accessPolicy > 9)
		{
			return true;
		} else
		{
			return false;
		}
	}
	/**
	 * Function resolves whether to apply all forbidden except allowed by report access policy.
	 */
	public boolean applyAllForbiddenExceptAllowedByReport(String target)
	{
		ClassAccessPolicy all = new ClassAccessPolicy();
		for (ClassAccessPolicy classAccessPolicy : languageAccessPolicy)
		{
			if (classAccessPolicy.getClassName().equals("#ALL"))
			{
				all = classAccessPolicy;
			}			
			else
			{
				if (classAccessPolicy.getClassName().equals(target))
				{
					// Only the hundreds digit matters here: any value of 100 or more is true.
					if (classAccessPolicy.getClassAccessPolicy() > 99)
					{
						return true;
					} else
					{
						return false;
					}
				}
			}
}
		if (all.getClassAccessPolicy() > 99)
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	/**
	 * Function resolves wheter To apply all forbidden except allowed access policy.
	 */
	public boolean applyAllForbiddenExceptAllowed(String target)
	{
		// Checks report, comment and code in that order and stops at the first true; each call
		// rescans the list.
		if (applyAllForbiddenExceptAllowedByReport(target) || 
				applyAllForbiddenExceptAllowedByComment(target) || 
				applyAllForbiddenExceptAllowedByCode(target))
		return true;
		else return false;
	}
}
