package soltevan.calculator.util;

public class LibraryInfo {
	public String getFunctions() { return ""; }
	public String[] getFunctionsAsArray() { return new String[0]; }
}
