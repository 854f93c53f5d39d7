/*
 * Runs the calculator in fraction mode. The mode is written to the preferences before the shared
 * start, and then switched through Config where a test needs decimal output. The tests check exact
 * fraction results, that division by zero gives the same error text as in decimal mode, and that
 * solving gives a fraction. Afterwards fraction mode is turned off for the other test classes of
 * the run.
 */
package soltevan.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;

public class FractionModeTest {

	@BeforeClass
	public static void startInFractionMode() throws Exception {
		// Written before the start, so that a start made here begins in fraction mode.
		Preferences.userNodeForPackage(MainApplication.class).putBoolean("fraction", true);
		CalculatorFixture.start();
	}

	@AfterClass
	public static void fractionOff() {
		Config.getInstance().setFraction(false);
	}

	private static void fraction(boolean on) {
		// Both steps are made: the setting is stored, then the math library used by the lines is
		// updated.
		Config.getInstance().setFraction(on);
		Config.getInstance().updateMathLibrary();
	}

	@Test
	public void computesExactFractions() throws Exception {
		assertEquals("1/2", CalculatorFixture.type("1/3+1/6"));
		assertEquals("3/2", CalculatorFixture.type("2/4*3"));
		assertEquals("4", CalculatorFixture.type("0.5*8"));
		assertEquals("-5/2", CalculatorFixture.type("1-7/2"));
		assertEquals("-1/2", CalculatorFixture.type("1/(0-2)"));
		assertEquals("9/4", CalculatorFixture.type("(2/3)^(0-2)"));
		assertEquals("2", CalculatorFixture.type("4^(1/2)"));
	}

	@Test
	public void divisionByZeroShowsTheCalculatorsError() throws Exception {
		// The decimal mode's error text becomes the expected result for fraction mode.
		fraction(false);
		String error = CalculatorFixture.type("1/0");
		fraction(true);
		assertEquals(error, CalculatorFixture.type("1/0"));
		assertEquals(error, CalculatorFixture.type("0^(0-1)"));
	}

	@Test
	public void solvesEquations() throws Exception {
		CalculatorFixture.type("2x=3");
		EquationPanel line = FunctionManager.getInstance().getCurrentEqPanel();
		// Typing only computes the line; an action event on the field acts as Enter, which solves
		// the equation.
		SwingUtilities.invokeAndWait(() -> line.getEqTextField().postActionEvent()); // Enter solves
		CalculatorFixture.idle();
		assertTrue(CalculatorFixture.result(line), CalculatorFixture.result(line).contains("x = 3/2"));
	}
}
