package soltevan.grapher.util;

import java.util.Hashtable;

import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.DrawAttributes;

public class Presets {
	private static final Presets instance = new Presets();
	private final Hashtable<String, DrawAttributes> d = new Hashtable<>();
	private final Hashtable<String, AxisAttributes> a = new Hashtable<>();
	public static Presets getInstance() { return instance; }
	public Hashtable<String, DrawAttributes> getDrawAttributes() { return d; }
	public Hashtable<String, AxisAttributes> getAxisAttributes() { return a; }
	public static void save() {}
}
