/*
 * PrintWriter that writes four spaces per indentation level before the text of each printf call
 * and each println overload shown, while print calls add no prefix. indent and unindent move the
 * level, which never drops below zero.
 */
package sk.torvevel.bkpi.generator;

import java.io.PrintWriter;
import java.io.Writer;

public class CodeWriter extends PrintWriter {
	private int indent;

	public CodeWriter(Writer out) {
		super(out);
	}

	@Override
	public PrintWriter printf(String format, Object... args) {
		doIndent();
		return super.printf(format, args);
	}
	
	@Override
	public void println(String x) {
		doIndent();
		super.println(x);
	}
	
	@Override
	public void println(boolean x) {
		doIndent();
		super.println(x);
	}
	
	@Override
	public void println(double x) {
		doIndent();
		super.println(x);
	}
	
	@Override
	public void println(int x) {
		doIndent();
		super.println(x);
	}

	@Override
	public void println(float x) {
		doIndent();
		super.println(x);
	}

	@Override
	public void println(long x) {
		doIndent();
		super.println(x);
	}
	
	@Override
	public void println(char x) {
		doIndent();
		super.println(x);
	}

	@Override
	public void println(char[] x) {
		doIndent();
		super.println(x);
	}
	
	@Override
	public void println(Object x) {
		doIndent();
		super.println(x);
	}
	
	public void indent() {
		indent++;
	}
	
	public void unindent() {
		if (indent > 0)
			indent--;
	}

	/**
	 * Public so callers can write the prefix themselves before print calls.
	 */
	public void doIndent() {
		for (int i=0; i < indent; i++)
			super.print("    ");
	}

	/**
	 * Builds the same prefix as a string without writing it: level 2 gives eight spaces.
	 */
	public static String indent(int level) {
		String result = "";
		for (int i=0; i < level; i++)
			result += "    ";
		return result; 
	}
}
