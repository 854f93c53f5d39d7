/*
 * Stand-in for macOS's com.apple.eawt.FullScreenUtilities, the one class of Apple's Java
 * extensions that orange-extensions 1.3.0 lacks. Only macOS gives windows a full-screen
 * button; these machines are not macOS, so there is nothing to switch on.
 */
package com.apple.eawt;

import java.awt.Window;

public class FullScreenUtilities {

	/**
	 * Ignores both arguments, unlike macOS's version, which lets the window go full-screen.
	 */
	public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
		// macOS only
	}
}
