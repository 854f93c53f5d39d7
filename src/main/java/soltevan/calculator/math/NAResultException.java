package soltevan.calculator.math;

/**
 * The expression has no result (n/a) for the given values.
 */
public class NAResultException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NAResultException() {
		super();
	}

	public NAResultException(String message) {
		super(message);
	}
}
