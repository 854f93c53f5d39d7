/*
 * Stand-in for the third-party single-instance library's listener (see OneInstance).
 */
package soltevan.etc.oneinstance;

import java.io.File;

public interface OneInstanceListener {

	/**
	 * Called in the running program when another start hands over its arguments.
	 *
	 * @return true if the new instance should go on starting anyway
	 */
	boolean newInstanceCreated(File binFile, String[] args);
}
