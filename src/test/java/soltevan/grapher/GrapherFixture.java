package soltevan.grapher;

import javax.swing.SwingUtilities;

import soltevan.calculator.CalculatorFixture;
import soltevan.calculator.gui.EquationPanel;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.GraphManager;

/**
 * Starts Graphing Calculator 3D once for all tests of a run (its Config, MainPanel and Java3D
 * universe are singletons), as a user's start does, and draws equations as typed in its lines.
 */
public final class GrapherFixture {

	private GrapherFixture() {
	}

	public static synchronized MainPanel start() throws Exception {
		if (MainApplication.getInstance() == null) {
			MainApplication.main(new String[0]);
			// the start opens the temp file on a thread of its own
			for (int i = 0; i < 200 && GraphManager.getInstance().getCurrentEqPanel() == null; i++) {
				Thread.sleep(50);
			}
			idle();
		}
		return MainPanel.getInstance();
	}

	/**
	 * Starts a new file, shows the 2D (sheet 0) or 3D (sheet 1) sheet, types the equation into
	 * the first line and presses Enter; returns the line's graph once it is drawn.
	 */
	public static Graph draw(int sheet, String equation) throws Exception {
		MainPanel main = start();
		final EquationPanel[] panel = new EquationPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			main.newFile(true);
			main.getGraphPanel().getSheetsTabbedPane().setSelectedIndex(sheet);
		});
		idle();
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = main.getEqContainer().getEqPanels().get(0);
			panel[0].getEqTextField().setText(equation);
			panel[0].getEqTextField().postActionEvent();
		});
		idle();
		return (Graph) GraphManager.getInstance().get(panel[0]);
	}

	/** Waits until the drawing threads and the event queue are done. */
	public static void idle() throws Exception {
		CalculatorFixture.idle();
	}
}
