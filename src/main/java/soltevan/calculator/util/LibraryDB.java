/*
 * Loads the function library resource once, on the first getInstance call, into a name index and a
 * category map kept in file order. Lines are trimmed. "[...]" starts a category, and blank lines
 * and lines starting with "#" are skipped. Every other line is split on "|" into name, description
 * and definitions. A read error goes to Util.reportError, leaving whatever was read so far.
 */
package soltevan.calculator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The function library, read from library.txt: "[Category]" lines, then entries as
 * name|description|definition[|further definition lines].
 */
public class LibraryDB {

	private static LibraryDB instance;

	/**
	 * A later entry with the same name replaces the earlier one here, but both stay in their
	 * categories.
	 */
	private final Map<String, LibraryInfo> functions = new HashMap<String, LibraryInfo>();
	private final Map<String, ArrayList<LibraryInfo>> categories = new LinkedHashMap<String, ArrayList<LibraryInfo>>();

	public static synchronized LibraryDB getInstance() {
		if (instance == null)
			instance = new LibraryDB();
		return instance;
	}

	private LibraryDB() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				LibraryDB.class.getResourceAsStream("/soltevan/calculator/library.txt"), StandardCharsets.UTF_8))) {
			ArrayList<LibraryInfo> category = null;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[")) {
					category = new ArrayList<LibraryInfo>();
					// The brackets are stripped: "[Trig]" becomes "Trig".
					categories.put(line.substring(1, line.length() - 1), category);
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String[] s = line.split("\\|");
					// Everything from the third field on: "sq|square|sq(x)=x^2" gives defs
					// ["sq(x)=x^2"].
					String[] defs = new String[s.length - 2];
					System.arraycopy(s, 2, defs, 0, defs.length);
					LibraryInfo info = new LibraryInfo(s[0], s[1], defs);
					functions.put(info.getName(), info);
					category.add(info);
				}
			}
		} catch (IOException e) {
			Util.reportError(e);
		}
	}

	/**
	 * @return the entry of this name, or null if the library has none
	 */
	public LibraryInfo getFunction(String name) {
		return functions.get(name);
	}

	public Map<String, ArrayList<LibraryInfo>> getCategories() {
		// Returns the map itself, not a copy.
		return categories;
	}
}
