package soltevan.calculator.util;

public class LibraryDB {
	public static LibraryDB getInstance() { return new LibraryDB(); }
	public LibraryInfo getFunction(String name) { return null; }
}
