/*
 * Unchecked exception for project parse failures that carries the file involved, returned by
 * getSource and null if none was given.
 */
package sk.torvevel.bkpi.parser;

import java.io.File;

public class ProjectParseException extends RuntimeException {
	private File file;
	public ProjectParseException(String msg, File file) {
		super(msg);
		this.file = file;
	}
	public ProjectParseException(Throwable cause, File file) {
		super(cause);
		this.file = file;
	}
	public ProjectParseException(String msg, Throwable cause, File file) {
		super(msg, cause);
		this.file = file;
	}
	public File getSource() {
		return file;
	}
}
