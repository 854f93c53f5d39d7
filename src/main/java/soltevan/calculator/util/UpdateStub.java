package soltevan.calculator.util;

/**
 * The class Getdown hands back to (named in getdown.txt) once its update check is done.
 */
public class UpdateStub {

	public static volatile boolean receivedCall = false;

	public static void main(String[] args) {
		System.out.println("Update check finished.");
		receivedCall = true;
	}
}
