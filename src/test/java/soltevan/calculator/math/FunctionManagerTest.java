/*
 * Tests the calculator's line evaluation through the shared fixture: results across lines,
 * recalculation, tick boxes, declaring unknown names on Enter, the solve dialog, the Invalid Input
 * dialog, and agreement among the math engines. Several tests switch Config's math library and
 * input base through use(), which starts the fixture, sets both and applies them with
 * updateMathLibrary. Those tests put the apfloat engine in base 10 back in a finally block, so the
 * next test starts from the same settings. Components are found by depth-first walks of the Swing
 * tree, and every UI step runs on the event thread followed by CalculatorFixture.idle.
 */
package soltevan.calculator.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import soltevan.calculator.CalculatorFixture;
import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

public class FunctionManagerTest {

	/** Types a=2, b=3 and a+b on three lines of a new file. */
	private static ArrayList<EquationPanel> threeLines() throws Exception {
		CalculatorFixture.type("a=2");
		// The third line computing 5 shows that variables defined on the first two lines reach the
		// lines after them.
		ArrayList<EquationPanel> panels = FunctionManager.getInstance().getEqPanels();
		CalculatorFixture.typeInto(panels.get(1), "b=3");
		assertEquals("5", CalculatorFixture.typeInto(panels.get(2), "a+b"));
		return panels;
	}

	/**
	 * Sets the tick box on the event thread, then waits for the recalculation that the change
	 * starts.
	 */
	private static void setChecked(EquationPanel p, boolean checked) throws Exception {
		SwingUtilities.invokeAndWait(() -> p.getEqCheckBox().setSelected(checked));
		CalculatorFixture.idle();
	}

	@Test
	public void recalculationKeepsResultsAndVariables() throws Exception {
		ArrayList<EquationPanel> panels = threeLines();
		// The draw button recalculates every line; the first line must still show 2 and the third
		// 5 afterwards.
		SwingUtilities.invokeAndWait(() -> MainPanel.getInstance().getDrawButton().doClick());
		CalculatorFixture.idle();
		assertEquals("2", CalculatorFixture.result(panels.get(0)));
		assertEquals("5", CalculatorFixture.result(panels.get(2)));
	}

	@Test
	public void untickingExcludesALine() throws Exception {
		ArrayList<EquationPanel> panels = threeLines();
		// With b=3 unticked its line shows nothing and a+b has no b, so it shows n/a; ticking
		// again brings back 5.
		setChecked(panels.get(1), false);
		assertEquals("", CalculatorFixture.result(panels.get(1)));
		assertEquals("n/a", CalculatorFixture.result(panels.get(2)));
		setChecked(panels.get(1), true);
		assertEquals("5", CalculatorFixture.result(panels.get(2)));
	}

	@Test
	public void enterDeclaresEveryNewName() throws Exception {
		// After Enter the lines read p=, p*2, q=, q*3 and an empty last line, so each unknown name
		// gets its own empty declaration line right above the line that uses it.
		CalculatorFixture.type("p*2");
		ArrayList<EquationPanel> panels = FunctionManager.getInstance().getEqPanels();
		EquationPanel line = panels.get(1);
		CalculatorFixture.typeInto(line, "q*3");
		SwingUtilities.invokeAndWait(() -> line.getEqTextField().postActionEvent());
		CalculatorFixture.idle();
		String lines = "";
		for (EquationPanel p : panels)
			lines += p.getEqTextField().getText() + "\n";
		assertEquals("p=\np*2\nq=\nq*3\n\n", lines);
	}

	/**
	 * Depth-first search for the first component of type whose button text equals label, or the
	 * first of that type when label is null. A non-null label casts the component to
	 * AbstractButton, so it only suits button types.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String label) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (label == null || label.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void typingInSolveDialogDefinesNoVariable() throws Exception {
		// Works in the new-equation dialog, which MainPanel holds whether shown or not. In Simple
		// mode the first text field gets x and then x^2-4, with idle after each as with separate
		// edits, and Recalculate must then list both roots, -2 and 2, one per line.
		CalculatorFixture.start();
		Container dialog = MainPanel.getInstance().getNewEquationDialog().getContentPane();
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Simple mode").doClick());
		for (String typed : new String[] { "x", "x^2-4" }) {
			SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, null).setText(typed));
			CalculatorFixture.idle();
		}
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Recalculate").doClick());
		CalculatorFixture.idle();
		assertEquals("x = -2\nx = 2", find(dialog, JTextArea.class, null).getText());
	}

	/**
	 * Returns the first showing JDialog titled Invalid Input, or null when there is none.
	 */
	private static JDialog invalidInputDialog() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && "Invalid Input".equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	@Test
	public void errorDialogOnlyOnEnter() throws Exception {
		// An unclosed bracket puts the error text in the result as soon as it is typed, but no
		// dialog may appear until Enter.
		String error = CalculatorFixture.type("sin(");
		assertTrue(error, error.startsWith("Missing closing"));
		assertNull(invalidInputDialog());
		EquationPanel p = FunctionManager.getInstance().getCurrentEqPanel();
		// Posted with invokeLater so this thread stays free to poll for the dialog that Enter
		// brings up.
		SwingUtilities.invokeLater(() -> p.getEqTextField().postActionEvent());
		JDialog dialog = null;
		// Polls up to 200 times at 25 ms, about 5 seconds.
		for (int i = 0; i < 200 && (dialog = invalidInputDialog()) == null; i++)
			Thread.sleep(25);
		assertNotNull(dialog);
		// closed once the compute thread waits in its loop: a modal dialog closed before that blocks the thread
		for (int i = 0; i < 200 && !Arrays.toString(ComputeThread.getCurrentThread().getStackTrace()).contains("WaitDispatchSupport.enter"); i++)
			Thread.sleep(25);
		// Disposing on the event thread lets the waiting compute thread go on, and idle then waits
		// for it to finish.
		SwingUtilities.invokeAndWait(dialog::dispose);
		CalculatorFixture.idle();
	}

	/**
	 * The library and the input base are both set first, and updateMathLibrary then applies them
	 * to the engine; setting the input base alone, as the Dec button does, keeps the engine in
	 * place.
	 */
	private static void use(int library, int inputBase) throws Exception {
		CalculatorFixture.start();
		Config.getInstance().setMathLibrary(library);
		Config.getInstance().setInputBase(inputBase);
		Config.getInstance().updateMathLibrary();
	}

	@Test
	public void enginesAgree() throws Exception {
		try {
			// Runs every library value from MATH_LIBRARY_DOUBLE to MATH_LIBRARY_APFLOAT inclusive,
			// and puts the engine number into each failure message. In degrees asin(1) and
			// atan2(1,0) are 90, 2^1.5 = 2√2 ≈ 2.8284271247, and round(2.5) goes up to 3.
			for (int library = Config.MATH_LIBRARY_DOUBLE; library <= Config.MATH_LIBRARY_APFLOAT; library++) {
				use(library, 10);
				String engine = "engine " + library;
				assertEquals(engine, "90", CalculatorFixture.type("asin(1)"));
				assertEquals(engine, "2.8284271247", CalculatorFixture.type("2^1.5"));
				assertEquals(engine, "8", CalculatorFixture.type("2^3"));
				assertEquals(engine, "3", CalculatorFixture.type("round(2.5)"));
				assertEquals(engine, "1", CalculatorFixture.type("round(0.6)"));
				assertEquals(engine, "2", CalculatorFixture.type("round(2.4)"));
				assertEquals(engine, "90", CalculatorFixture.type("atan2(1,0)"));
				assertEquals(engine, "0", CalculatorFixture.type("atan2(0,1)"));
			}
		} finally {
			// Runs even after a failed assert, so a broken engine never stays selected for later
			// tests.
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}

	@Test
	public void logicalChainsCarryTheirResult() throws Exception {
		// Each chain is applied left to right: 1 and 0 gives 0, which and 1 keeps at 0; 0 or 1
		// gives 1, which or 0 keeps at 1.
		assertEquals("0", CalculatorFixture.type("1 and 0 and 1"));
		assertEquals("1", CalculatorFixture.type("0 or 1 or 0"));
	}

	@Test
	public void powerOfOneOverAnExpression() throws Exception {
		try {
			// With the BigDecimal engine, 8^(1/(1+2)) is the cube root, 2, and 8^(-1/3) is 1/2.
			// 8^(1/3)^2 gives 4, so the powers group left to right as (8^(1/3))^2 = 2^2 rather
			// than 8^(1/9).
			use(Config.MATH_LIBRARY_BIGDECIMAL, 10);
			assertEquals("2", CalculatorFixture.type("8^(1/(1+2))"));
			assertEquals("0.5", CalculatorFixture.type("8^(-1/3)"));
			assertEquals("4", CalculatorFixture.type("8^(1/3)^2"));
		} finally {
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}

	@Test
	public void angleUnitOnlyForAngles() throws Exception {
		CalculatorFixture.start();
		try {
			// In gradians a right angle is 100, so asin(1) gives 100. sinh(1) ≈ 1.1752011936 takes
			// no angle, so the unit must not change it. The finally block puts degrees back either
			// way.
			Config.getInstance().setAngleUnit(Evaluator.ANGLE_GRADIAN);
			assertEquals("100", CalculatorFixture.type("asin(1)"));
			Config.getInstance().setAngleUnit(Evaluator.ANGLE_DEGREE);
			assertEquals("1.1752011936", CalculatorFixture.type("sinh(1)"));
		} finally {
			Config.getInstance().setAngleUnit(Evaluator.ANGLE_DEGREE);
		}
	}

	@Test
	public void inputBaseReadsTypedNumbers() throws Exception {
		try {
			use(Config.MATH_LIBRARY_APFLOAT, 16);
			// In base 16 the typed 10 is sixteen, and results still show in decimal; round(2.8)
			// gives 3 as in base 10.
			assertEquals("16", CalculatorFixture.type("10"));
			assertEquals("3", CalculatorFixture.type("round(2.8)"));
			use(Config.MATH_LIBRARY_APFLOAT, 8);
			// In base 8 the typed 10 is eight.
			assertEquals("8", CalculatorFixture.type("10"));
			// the engine's own constants follow the input base
			assertEquals("0.5", CalculatorFixture.type("sin(36)"));
			// Octal 12 is ten, so log gives 1. In (10>1)+1 the comparison is true, 1, plus 1. In
			// the line above, octal 36 is thirty, and sin of 30° is 0.5.
			assertEquals("1", CalculatorFixture.type("log(12)"));
			assertEquals("2", CalculatorFixture.type("(10>1)+1"));
			use(Config.MATH_LIBRARY_APFLOAT, 2);
			// Binary 11 is three, and the digit 2 does not exist in base 2, so typing it gives an
			// Invalid character message.
			assertEquals("3", CalculatorFixture.type("11"));
			assertTrue(CalculatorFixture.type("2").startsWith("Invalid character"));
			Config.getInstance().setInputBase(10); // as the Dec button does, keeping the engine
			// 2*pi must come out right after only the input base goes back to 10, with the engine
			// kept as it was.
			assertEquals("6.2831853072", CalculatorFixture.type("2*pi"));
		} finally {
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}

	@Test
	public void bigDecimalEngineEdges() throws Exception {
		try {
			// BigDecimal engine edges: acos(-1) is 180° and asin(-1) is -90°, 0^0 gives 1, and
			// 0^(-1) gives n/a. ln(1e-10) = -10·ln 10 ≈ -23.0258509299, while ln(0) and ln(-5)
			// give n/a.
			use(Config.MATH_LIBRARY_BIGDECIMAL, 10);
			assertEquals("180", CalculatorFixture.type("acos(-1)"));
			assertEquals("-90", CalculatorFixture.type("asin(-1)"));
			assertEquals("1", CalculatorFixture.type("0^0"));
			assertEquals("n/a", CalculatorFixture.type("0^(-1)"));
			assertEquals("-23.0258509299", CalculatorFixture.type("ln(0.0000000001)"));
			assertEquals("n/a", CalculatorFixture.type("ln(0)"));
			assertEquals("n/a", CalculatorFixture.type("ln(-5)"));
		} finally {
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}

	@Test
	public void doubleEngineIntegerPartBeyondInt() throws Exception {
		try {
			use(Config.MATH_LIBRARY_DOUBLE, 10);
			// Both values lie beyond int's range of 2,147,483,647, so the integer part must keep
			// every digit. It drops the fraction toward zero on both signs, and results show with
			// thousands separators.
			assertEquals("3,000,000,000", CalculatorFixture.type("int(3000000000.5)"));
			assertEquals("-3,000,000,000", CalculatorFixture.type("int(-3000000000.5)"));
			// fraction must leave only .25 of the same large value, and round(1E20) must print
			// exactly as 1E20 does.
			assertEquals("0.25", CalculatorFixture.type("fraction(3000000000.25)"));
			assertEquals(CalculatorFixture.type("1E20"), CalculatorFixture.type("round(1E20)"));
		} finally {
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}

	@Test
	public void resetSettingsRestoresPrecision() throws Exception {
		try {
			use(Config.MATH_LIBRARY_BIGDECIMAL, 10);
			// At precision 5 the BigDecimal engine shows 1/3 as 0.33333; after the reset it must
			// show ten digits again.
			Config.getInstance().setPrecision(5);
			assertEquals("0.33333", CalculatorFixture.type("1/3"));
			// The reset asks for confirmation in a dialog, so it is posted with invokeLater and
			// this thread polls for that dialog's OK button. If none appears within 200 tries, ok
			// stays null and the method reference below throws.
			SwingUtilities.invokeLater(Util::resetAllSettings);
			AbstractButton ok = null;
			for (int i = 0; i < 200 && ok == null; i++, Thread.sleep(25))
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && "Reset Settings".equals(((JDialog) w).getTitle()))
						ok = find((JDialog) w, AbstractButton.class, "OK");
			SwingUtilities.invokeAndWait(ok::doClick);
			CalculatorFixture.idle();
			// use is called again after the reset so the engine is rebuilt from the settings the
			// reset left.
			use(Config.MATH_LIBRARY_BIGDECIMAL, 10);
			assertEquals("0.3333333333", CalculatorFixture.type("1/3"));
		} finally {
			Config.getInstance().setPrecision(40);
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}

	@Test
	public void hexInputFactorial() throws Exception {
		try {
			use(Config.MATH_LIBRARY_APFLOAT, 16);
			// 3! is 6 and plus 1 gives 7, the same in hex as in decimal.
			assertEquals("7", CalculatorFixture.type("3!+1"));
		} finally {
			use(Config.MATH_LIBRARY_APFLOAT, 10);
		}
	}
}
