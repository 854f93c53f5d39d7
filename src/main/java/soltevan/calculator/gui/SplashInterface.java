/*
 * Callback that takes one progress message as text.
 */
package soltevan.calculator.gui;

public interface SplashInterface {

	void progress(String message);
}
