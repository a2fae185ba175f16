package xyz.oblafen.phywiz.calc.math.evaluator;

/**
 * Exception thrown by the evaluator
 * 
 */
public class EvaluationException extends Exception {
	private static final long serialVersionUID = -3010333364122748053L;

	public EvaluationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause so its stack trace is not lost.
	 */
	public EvaluationException(String message, Exception cause) {
		super(message, cause);
	}

}
