/*
 * Unchecked error thrown by the C# generator, as CsNativeArrayGenerator does for unsupported
 * ranges, operators and index types, optionally tied to the Module being generated.
 */
package sk.torvevel.bkpi.generator;

import sk.torvevel.bkpi.model.Module;

public class CsCodeGenerationException extends Error {
	private Module module;

	public CsCodeGenerationException(String message) {
		super(message);
	}

	public CsCodeGenerationException(Throwable cause) {
		super(cause);
	}

	public CsCodeGenerationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CsCodeGenerationException(Throwable cause, Module module) {
		super(cause);
		this.module = module;
	}

	public CsCodeGenerationException(String message, Module module) {
		super(message);
		this.module = module;
	}
	
	/**
	 * Once a module is recorded, by constructor or an earlier call, setSource throws
	 * IllegalStateException instead of replacing it.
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
