/*
 * Pairs a component's name with its formal parameter list for Component's name() and parameter
 * queries; a null parameter list becomes an immutable empty list, so parameters() never returns
 * null.
 */
package sk.torvevel.bkpi.model.component;

import java.util.Collections;
import java.util.List;

import sk.torvevel.bkpi.model.data.DataField;

public class Header
{
	private String name;
	private List<DataField> parameters;
	
	public Header(String name, List<DataField> parameters)
	{
		this.name = name;
		this.parameters = (parameters != null) ? parameters : Collections.<DataField>emptyList();
	}
	
	public String name()
	{
		return name;
	}
	
	public List<DataField> parameters()
	{
		return parameters;			
	}

	public String toString()
	{
		return "Header[name:" + name + " params: " + parameters + "]"; 
	}
}
