package soltevan.calculator.util;

/**
 * One entry of the function library: a constant (name=value) or a function (name(params)=expression, possibly
 * several lines with conditions), written in the calculator's own syntax.
 */
public class LibraryInfo {

	private final String name;
	private final String description;
	private final String[] functions;

	public LibraryInfo(String name, String description, String[] functions) {
		this.name = name;
		this.description = description;
		this.functions = functions;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFunctions() {
		return String.join("\n", functions);
	}

	public String[] getFunctionsAsArray() {
		return functions;
	}

	@Override
	public String toString() {
		return name;
	}
}
