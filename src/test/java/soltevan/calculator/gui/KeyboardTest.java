/*
 * Exercises the calculator's on-screen keyboard by clicking its buttons, each found by label
 * anywhere in the keyboard's component tree. Each click runs on the event thread and is followed
 * by idle. One test defines a, expects a key labelled a to appear, then keys 7 × 6 = into the
 * second line. The other switches between Rad and Deg and checks that new input and an already
 * computed line both follow the angle unit.
 */
package soltevan.calculator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import soltevan.calculator.CalculatorFixture;
import soltevan.calculator.MainPanel;
import soltevan.calculator.math.FunctionManager;

public class KeyboardTest {

	/**
	 * Depth-first search returning the first button whose text equals label, or null when no
	 * button in the tree has it.
	 */
	private static AbstractButton key(Container c, String label) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = key((Container) child, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void click(String... labels) throws Exception {
		Keyboard keyboard = MainPanel.getInstance().getKeyboard();
		for (String label : labels) {
			// A label with no button makes key return null, and the click then throws inside
			// invokeAndWait, which fails the test.
			SwingUtilities.invokeAndWait(() -> key(keyboard, label).doClick());
			CalculatorFixture.idle();
		}
	}

	@Test
	public void keysComputeTheLineAndOfferDefinedVariables() throws Exception {
		CalculatorFixture.type("a=5");
		assertNotNull(key(MainPanel.getInstance().getKeyboard(), "a"));
		EquationPanel line = FunctionManager.getInstance().getEqPanels().get(1);
		// Makes the second line current, so the key presses go into it rather than into the line
		// that holds a=5.
		FunctionManager.getInstance().setCurrentEqPanel(line);
		// The multiplication key is labelled × but writes *, as the text check below shows.
		click("7", "\u00D7", "6", "=");
		assertEquals("7*6", line.getEqTextField().getText());
		assertEquals("42", CalculatorFixture.result(line));
	}

	@Test
	public void angleUnitReachesTheEvaluator() throws Exception {
		click("Rad");
		assertEquals("1", CalculatorFixture.type("sin(pi/2)"));
		EquationPanel line = FunctionManager.getInstance().getCurrentEqPanel();
		// Switching to Deg recomputes the line already typed: pi/2 ≈ 1.5708 read as degrees gives
		// sin ≈ 0.0274121336, while in Rad it was 1.
		click("Deg");
		assertEquals("0.0274121336", CalculatorFixture.result(line));
		assertEquals("1", CalculatorFixture.type("sin(90)"));
	}
}
