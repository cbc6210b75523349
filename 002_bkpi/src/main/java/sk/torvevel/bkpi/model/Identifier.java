/*
 * Splits a dotted name, given as a list of segments, into its last segment and the preceding
 * prefix, and keeps the prefix joined with dots for printing.
 */
package sk.torvevel.bkpi.model;

import java.util.ArrayList;
import java.util.List;

public class Identifier {

	private List<String> prefix;
	private String prefixString;
	private String name;
	
	public Identifier(List<String> name){
		if(name.size() < 1){
			throw new IllegalArgumentException("Cannot create Identifier from empty list!");
		}
		// The input list is copied, so removing the last segment leaves the caller's list intact.
		// For example, [a, b, c] gives prefix [a, b], prefixString "a.b", name "c" and toString
		// "a.b.c". A single segment [x] gives an empty prefix and toString "x".
		this.prefix = new ArrayList<String>(name);
		int last = prefix.size()-1;
		this.name = prefix.get(last);
		prefix.remove(last);
		this.prefixString = "";
		for(int i = 0; i < prefix.size(); i++){
			if(i < prefix.size()-1){
				prefixString += prefix.get(i).concat(".");
			}else{
				prefixString += prefix.get(i);
			}
		}
		if(prefixString == "."){
			throw new IllegalStateException("prefix is .");
		}

	}
	
	public boolean hasPrefix(){
		return prefix != null && prefix.size() > 0;
	}

	public List<String> prefixList(){
		return prefix;
	}

	public String name(){
		return hasPrefix()? prefix.get(0): null;	
	}

	public String prefixString(){
		return prefixString;
	}

	public String componentName(){
		return name;
	}
	
	@Override
	public String toString(){
		return  hasPrefix()? prefixString + "." + name: name;
	}

	
}//end Identifier
