package soltevan.calculator.math;

/**
 * Thrown when the user cancels a running computation.
 */
public class CancelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CancelException() {
		super("Canceled");
	}
}
