/*
 * Holds the named draw and axis presets as a lazily loaded, serialized singleton in Presets.dat
 * under the app data directory. getInstance loads the file on its first call and falls back to
 * empty tables. It then rebuilds each axis appearance. Callers edit the returned tables in place
 * and call save to write the whole object back.
 */
package soltevan.grapher.util;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

import soltevan.calculator.util.Util;
import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.DrawAttributes;

/**
 * The named graph and axis presets, kept in the program's data folder.
 */
public class Presets implements Serializable {

	private static final long serialVersionUID = 1L;
	private static Presets instance = null;

	private final Hashtable<String, DrawAttributes> drawAttributes = new Hashtable<String, DrawAttributes>();
	private final Hashtable<String, AxisAttributes> axisAttributes = new Hashtable<String, AxisAttributes>();

	public static Presets getInstance() {
		if (instance == null) {
			try {
				// Any read or cast failure is printed and treated as having no stored presets.
				instance = (Presets) Util.loadObject(getFile());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Covers both a caught failure and a null result from loading.
			if (instance == null)
				instance = new Presets();
			// the Java3D parts are not stored
			for (AxisAttributes att : instance.axisAttributes.values())
				att.initAppearance();
		}
		return instance;
	}

	private static File getFile() {
		return new File(Util.getAppDataDir() + "Presets.dat");
	}

	/**
	 * Returns the live table, so edits reach disk only after save.
	 */
	public Hashtable<String, DrawAttributes> getDrawAttributes() {
		return drawAttributes;
	}

	public Hashtable<String, AxisAttributes> getAxisAttributes() {
		return axisAttributes;
	}

	public static void save() {
		Util.saveObject(getInstance(), getFile());
	}
}
