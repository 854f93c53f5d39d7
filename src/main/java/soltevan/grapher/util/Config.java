package soltevan.grapher.util;

import soltevan.grapher.MainApplication;

/**
 * Graphing Calculator 3D's settings: the calculator's, kept under the grapher's own node,
 * and those of the graph sheet.
 */
public class Config extends soltevan.calculator.util.Config {

	public static void init() {
		checkAlreadyInitialized();
		instance = new Config(MainApplication.class);
	}

	public static Config getInstance() {
		return (Config) instance;
	}

	protected Config(Class<?> clazz) {
		super(clazz);
	}

	public boolean isAntiAliasEnabled() {
		return pref.getBoolean("anti-alias", false);
	}

	public void setAntiAliasEnabled(boolean antiAlias) {
		pref.putBoolean("anti-alias", antiAlias);
	}
}
