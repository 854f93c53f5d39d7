/*
 * Checks that custom bases saved in user preferences reach the decimal panel when the calculator
 * starts. Before the class runs, the preferences node for MainApplication's package gets input
 * base 5 and output base 7, each as both the current and the custom base. The fixture then starts
 * the app, and the test finds the two custom base spinners by walking the panel's component tree
 * and checks they show 5 and 7. Clicking Dec and then the custom radio button must bring Config's
 * input base back to 5. After the class, all four bases are set back to 10 through Config.
 */
package soltevan.calculator.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soltevan.calculator.CalculatorFixture;
import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.util.Config;

public class DecimalPanelTest {

	/**
	 * The preferences are written before CalculatorFixture.start, so the start reads them as a
	 * user's saved settings.
	 */
	@BeforeClass
	public static void startWithCustomBases() throws Exception {
		Preferences pref = Preferences.userNodeForPackage(MainApplication.class);
		pref.putInt("input-base", 5);
		pref.putInt("input-base-custom", 5);
		pref.putInt("output-base", 7);
		pref.putInt("output-base-custom", 7);
		CalculatorFixture.start();
	}

	/**
	 * The reset goes through Config rather than the preferences node, so later classes in the same
	 * run see decimal bases in both places Config keeps them.
	 */
	@AfterClass
	public static void basesBack() {
		Config.getInstance().setInputBase(10);
		Config.getInstance().setCustomInputBase(10);
		Config.getInstance().setOutputBase(10);
		Config.getInstance().setCustomOutputBase(10);
	}

	/**
	 * Depth-first walk appending every descendant of c that is an instance of type, in tree order,
	 * and returning the same list. A container that matches is both added and searched, so nested
	 * matches follow their parent.
	 */
	private static <T> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				all((Container) child, type, found);
		}
		return found;
	}

	/**
	 * First radio button in the panel whose text equals label; get() throws NoSuchElementException
	 * when none matches. The custom base button is found by its empty text "".
	 */
	private static JRadioButton radio(DecimalPanel panel, String label) {
		return all(panel, JRadioButton.class, new ArrayList<>()).stream().filter(b -> label.equals(b.getText())).findFirst().get();
	}

	@Test
	public void savedCustomBasesShowInTheirSpinners() throws Exception {
		DecimalPanel panel = MainPanel.getInstance().getDecimalPanel();
		// the input's and the output's custom base
		List<JSpinner> bases = all(panel, JSpinner.class, new ArrayList<>()).stream().filter(s -> s.getModel() instanceof SpinnerNumberModel
				&& Integer.valueOf(36).equals(((SpinnerNumberModel) s.getModel()).getMaximum())).collect(Collectors.toList());
		// Only spinners with a number model whose maximum is 36 are kept. Index 0 and 1 follow the
		// depth-first order of all(), so the input base spinner must come before the output one in
		// the layout.
		assertEquals(5, bases.get(0).getValue());
		assertEquals(7, bases.get(1).getValue());
		// Dec, then the custom base again
		JRadioButton dec = radio(panel, "Dec");
		JRadioButton custom = radio(panel, "");
		// Both clicks run in one event task, so nothing else runs between leaving the custom base
		// for Dec and selecting it again; idle then waits for the work they start before Config is
		// read.
		SwingUtilities.invokeAndWait(() -> {
			dec.doClick();
			custom.doClick();
		});
		CalculatorFixture.idle();
		assertEquals(5, Config.getInstance().getInputBase());
	}
}
