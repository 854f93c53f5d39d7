/*
 * Holds major and minor numbers shown as "major.minor"; toFloat parses that string, so 1.10
 * becomes 1.1.
 */
package soltevan.calculator.util;

public class Version {

	private final int major;
	private final int minor;

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public float toFloat() {
		return Float.parseFloat(toString());
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
