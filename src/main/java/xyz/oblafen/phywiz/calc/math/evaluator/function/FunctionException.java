package xyz.oblafen.phywiz.calc.math.evaluator.function;

/**
 * Exception fired by the methods of a function
 * 
 */
public class FunctionException extends Exception {
	private static final long serialVersionUID = 4767250768467137620L;

	public FunctionException(String message) {
		super(message);
	}

	/**
	 * Wraps a lower-level failure so callers get both the message and the original cause.
	 */
	public FunctionException(String message, Exception cause) {
		super(message, cause);
	}

}
