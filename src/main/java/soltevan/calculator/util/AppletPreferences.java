package soltevan.calculator.util;

import java.util.prefs.Preferences;

/**
 * Where the settings are kept: the user's Java Preferences.
 */
public class AppletPreferences {

	public static Preferences userNodeForPackage(Class<?> clazz) {
		return Preferences.userNodeForPackage(clazz);
	}
}
