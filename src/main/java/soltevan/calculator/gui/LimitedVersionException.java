package soltevan.calculator.gui;

/**
 * Thrown when an action goes past what the current edition allows.
 */
public class LimitedVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	public LimitedVersionException() {
		super("This feature is not available in this edition.");
	}
}
