package soltevan.calculator;

import javax.swing.SwingUtilities;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.math.FunctionManager;

/**
 * Starts Smart Math Calculator once for all tests of a run (its Config and MainPanel are
 * singletons), as a user's start does, and drives its lines.
 */
public final class CalculatorFixture {

	private CalculatorFixture() {
	}

	/**
	 * Synchronized so only one start happens. Later calls return the same MainPanel.
	 */
	public static synchronized MainPanel start() throws Exception {
		if (MainApplication.getInstance() == null) {
			MainApplication.main(new String[0]);
			// and lets the thread that opens the temp file finish before a test touches the lines
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().startsWith("soltevan.calculator.MainApplication$"))
					t.join();
			// the start opens the temp file on a thread of its own
			for (int i = 0; i < 200 && FunctionManager.getInstance().getCurrentEqPanel() == null; i++) {
				Thread.sleep(50);
			}
			idle();
		}
		return MainPanel.getInstance();
	}

	/** Types a line into a fresh last line, as the keyboard does, and returns its result. */
	public static String type(String text) throws Exception {
		MainPanel main = start();
		final EquationPanel[] panel = new EquationPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			// The fresh file's only line is index 0.
			main.newFile(true);
			panel[0] = main.getEqContainer().getEqPanels().get(0);
		});
		return typeInto(panel[0], text);
	}

	public static String typeInto(EquationPanel panel, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FunctionManager.getInstance().setCurrentEqPanel(panel);
			panel.getEqTextField().setText(text);
		});
		idle();
		return result(panel);
	}

	public static String result(EquationPanel panel) throws Exception {
		final String[] r = new String[1];
		SwingUtilities.invokeAndWait(() -> r[0] = panel.getEqResultTextField().getText());
		return r[0];
	}

	/** Waits until the calculation threads and the event queue are done. */
	public static void idle() throws Exception {
		// Gives up silently after 400 × 25 ms = 10 s.
		for (int i = 0; i < 400; i++) {
			// Flushes queued events first, so a computation they start is seen as running.
			SwingUtilities.invokeAndWait(() -> { });
			if (ComputeThread.getCurrentThread() == null) {
				// A second flush lets results posted by the finished thread reach the fields.
				SwingUtilities.invokeAndWait(() -> { });
				return;
			}
			Thread.sleep(25);
		}
	}
}
