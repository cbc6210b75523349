/*
 * Unchecked exception for type errors, which may carry a source line and column. Only the
 * four-argument constructor sets a position, and containsPositionInfo reports whether the line is
 * non-negative. The other constructors leave both at -1 and build their message from the given
 * types or text.
 */
package sk.torvevel.bkpi.model.types;

public class TypeCheckException extends RuntimeException {
	private static final long serialVersionUID = 6499213237954589590L;

	private int line = -1, column = -1;

	public TypeCheckException(Type leftType, Type righType) {
        this(leftType, righType, -1, -1);
    }

	public TypeCheckException(Type expectedType, Type encounteredType, int line, int column) {
		super("Incompatibile types. Expected " + expectedType + ", encountered: " + encounteredType);
		this.line = line;
		this.column = column;
	}

	public TypeCheckException(Type leftType, Type rightType, String message) {
		super(message + "\nEncountered type: " + rightType + ", but was expecting: " + leftType);
	}

	public boolean containsPositionInfo() {
		return line > -1;
	}

    public TypeCheckException(String message) {
        super(message);
    }

    public TypeCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
