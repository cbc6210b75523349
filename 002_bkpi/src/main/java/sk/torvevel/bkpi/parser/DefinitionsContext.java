package sk.torvevel.bkpi.parser;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DefinitionsContext {
	
	private Map<String, Definition> definitions = new Hashtable<>();

	/**
	 * Names must be unique; a second definition with the same name throws.
	 */
	public void addDefinition(Definition define) {
		if(definitions.containsKey(define.name))
			throw new IllegalArgumentException("definition already defined: " + define.name);
		definitions.put(define.name, define);
	}
	
	public boolean hasDefinition(String name) {
		return definitions.containsKey(name);
	}
	
	public Definition getDefinition(String name) {
		return definitions.get(name);
	}
	
	public Collection<Definition> listDefinitions() {
		return definitions.values();
	}
	
	@Override
	public String toString() {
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
		
		public Definition(String name, List<String> parameters, String text) {
			this(name, parameters, text, null, 0, 0);			
		}
		
		public Definition(String name, List<String> parameters, String text, File source, int beginLine, int beginColumn) {
			this.name = name;
			this.parameters = parameters != null ? Collections.unmodifiableList(parameters) : Collections.<String>emptyList();
			this.text = text;
			this.source = source;
			this.beginLine = beginLine;
			this.beginColumn = beginColumn;
		}
		
		/**
		 * Substitutes arguments for parameters positionally, replacing only whole-word occurrences
		 * (neighbours must not be letters). With parameter "x" and argument "1", "x+xy" becomes
		 * "1+xy". Scanning resumes after inserted text, so arguments are not rescanned for the
		 * same parameter, although later parameters can still match inside them.
		 */
		public String getText(List<String> arguments) {
			// Arity is checked only when assertions are enabled; otherwise a shorter or longer
			// argument list yields a partial replacement or an IndexOutOfBoundsException.
			assert(arguments.size() == parameters.size());
			StringBuilder builder = new StringBuilder(text);
			for(int i = 0; i < arguments.size(); ++i) {
				String param = parameters.get(i);
				int at = 0;
				while((at = builder.indexOf(param, at)) != -1) {
					if((at == 0 || !Character.isLetter(builder.charAt(at-1))) && (at + param.length() >= builder.length() || !Character.isLetter(builder.charAt(at+param.length())))) {
						builder.replace(at, at + param.length(), arguments.get(i));
						at = at + arguments.get(i).length();
					} else {
						at += param.length();
					}
				}
			}
			return builder.toString();
		}
		
		@Override
		public String toString() {
			return String.format("Definition[%s %s, file:%s position[%d, %d] text:%s]", name, parameters, source, beginLine, beginColumn, text);
		}
	}
}
