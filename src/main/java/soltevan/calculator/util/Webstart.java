package soltevan.calculator.util;

/**
 * Java Web Start support. Web Start is gone from current Java runtimes, so on them the
 * program is never running under it.
 */
public class Webstart {

	public static boolean isRunning() {
		return System.getProperty("javawebstart.version") != null;
	}

	public static void processStartup() {
		// Under Web Start the start-up entry comes from the JNLP file's shortcut, not from us.
		System.out.println("Web Start: start-up is set by the JNLP descriptor.");
	}
}
