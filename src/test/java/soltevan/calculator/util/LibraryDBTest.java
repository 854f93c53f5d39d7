/*
 * Checks names from the built-in library: a constant, a one-argument function and a gcd function
 * defined over two lines compute when typed. Lookups of names the library lacks return null, and
 * typing them, bare or called, gives n/a.
 */
package soltevan.calculator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import soltevan.calculator.CalculatorFixture;

public class LibraryDBTest {

	@Test
	public void typedLibraryNamesCompute() throws Exception {
		// The constant c0 shows as 299,792,458, with thousands separators.
		assertEquals("299,792,458", CalculatorFixture.type("c0"));
		assertEquals("1", CalculatorFixture.type("fallTime(4.903325)"));
		// a function of two definition lines, the first with a condition
		assertEquals("12", CalculatorFixture.type("gcd(84,36)"));
	}

	@Test
	public void unknownNameIsNotInTheLibrary() throws Exception {
		assertNull(LibraryDB.getInstance().getFunction("foo"));
		// Lookup is case-sensitive: C0 is not found although c0 is.
		assertNull(LibraryDB.getInstance().getFunction("C0"));
		assertEquals("n/a", CalculatorFixture.type("foo"));
		assertEquals("n/a", CalculatorFixture.type("foo(2)"));
	}
}
