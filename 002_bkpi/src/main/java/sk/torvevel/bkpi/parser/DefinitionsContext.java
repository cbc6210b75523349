/*
 * Holds the named definitions found while parsing and expands them. Each Definition keeps its
 * parameter names, body text and source position, and getText puts call arguments into the body.
 * Names must be unique in one context: adding a second definition of a name throws
 * IllegalArgumentException and keeps the first.
 */
package sk.torvevel.bkpi.parser;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefinitionsContext {
	
	private Map<String, Definition> definitions = new Hashtable<>();

	public void addDefinition(Definition define) {
		if(definitions.containsKey(define.name))
			throw new IllegalArgumentException("definition already defined: " + define.name);
		definitions.put(define.name, define);
	}
	
	public boolean hasDefinition(String name) {
		return definitions.containsKey(name);
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public Definition getDefinition(String name) {
		return definitions.get(name);
	}
	
	/**
	 * Live view of the table's values, in hash order rather than insertion order.
	 */
	public Collection<Definition> listDefinitions() {
		return definitions.values();
	}
	
	@Override
	public String toString() {
		// Lists names only, each followed by ", ", including the last one.
		StringBuilder builder = new StringBuilder();
		for(String def : definitions.keySet()) {
			builder.append(def + ", ");
		}
		return "Definition Context[" + builder + "]";
	}
	
	public static class Definition {
		public final String name;
		public final List<String> parameters;
		public final String text;
		public final int beginLine, beginColumn;
		
		public final File source;
		
		/**
		 * Without a source, the file is null and the position is 0, 0.
		 */
		public Definition(String name, List<String> parameters, String text) {
			this(name, parameters, text, null, 0, 0);			
		}
		
		public Definition(String name, List<String> parameters, String text, File source, int beginLine, int beginColumn) {
			this.name = name;
			// Null means no parameters. Otherwise the list is wrapped read-only, but changes made
			// through the caller's own reference still show through.
			this.parameters = parameters != null ? Collections.unmodifiableList(parameters) : Collections.<String>emptyList();
			this.text = text;
			this.source = source;
			this.beginLine = beginLine;
			this.beginColumn = beginColumn;
		}
		
		/**
		 * Substitutes arguments for parameters positionally in one pass, replacing only whole
		 * identifiers (letters, digits and "_"). With parameter "x" and argument "1", "x+x_y"
		 * becomes "1+x_y"; inserted arguments are not rescanned.
		 */
		public String getText(List<String> arguments) {
			// The count check runs only when assertions are enabled. Otherwise a parameter with no
			// matching argument fails with IndexOutOfBoundsException where it occurs in the text.
			// If a parameter name appears twice, indexOf uses its first position.
			assert(arguments.size() == parameters.size());
			StringBuilder builder = new StringBuilder();
			// A run such as "x1" is a single word, so it never matches parameter "x".
			Matcher word = Pattern.compile("[A-Za-z0-9_]+").matcher(text);
			int at = 0;
			while(word.find()) {
				int i = parameters.indexOf(word.group());
				builder.append(text, at, word.start()).append(i == -1 ? word.group() : arguments.get(i));
				at = word.end();
			}
			return builder.append(text.substring(at)).toString();
		}
		
		@Override
		public String toString() {
			return String.format("Definition[%s %s, file:%s position[%d, %d] text:%s]", name, parameters, source, beginLine, beginColumn, text);
		}
	}
}
