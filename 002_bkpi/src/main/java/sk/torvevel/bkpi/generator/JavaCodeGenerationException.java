/*
 * Unchecked error for failed Java code generation, optionally carrying the Module being generated;
 * getSource gives null when no module was attached.
 */
package sk.torvevel.bkpi.generator;

import sk.torvevel.bkpi.model.Module;

public class JavaCodeGenerationException extends Error {
	private Module module;

	public JavaCodeGenerationException(String message) {
		super(message);
	}

	public JavaCodeGenerationException(Throwable cause) {
		super(cause);
	}

	public JavaCodeGenerationException(String message, Throwable cause) {
		super(message, cause);
	}

	public JavaCodeGenerationException(Throwable cause, Module module) {
		super(cause);
		this.module = module;
	}

	public JavaCodeGenerationException(String message, Module module) {
		super(message);
		this.module = module;
	}
	
	/**
	 * A module can be set only while none is recorded; otherwise IllegalStateException is thrown
	 * and the first module stays.
	 */
	public void setSource(Module module) {
		if (this.module != null)
			throw new IllegalStateException("Cannot change module information");
		this.module = module;
	}

	public Module getSource() {
		return module;
	}
}
