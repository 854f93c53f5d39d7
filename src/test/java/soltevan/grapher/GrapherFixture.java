package soltevan.grapher;

import java.io.File;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.ComputeThread;
import soltevan.grapher.math.DrawAttributes;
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
		// Only the first call starts the program; later calls reuse its singletons.
		if (MainApplication.getInstance() == null) {
			// a new user's start: no lines left from an earlier run, the log apart from other runs'
			new File(System.getProperty("user.home"), ".Soltevan/Graphing Calculator 3D/Temp Saved.smc").delete();
			System.setProperty("java.io.tmpdir", "target");
			MainApplication.main(new String[0]);
			// and lets the thread that opens the temp file finish before a test touches the lines
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().startsWith("soltevan.calculator.MainApplication$"))
					t.join();
			// the start opens the temp file on a thread of its own
			for (int i = 0; i < 200 && GraphManager.getInstance().getCurrentEqPanel() == null; i++) {
				Thread.sleep(50);
			}
			// the first line event (the window's focus, if the display gives it) starts the drawing
			for (int i = 0; i < 60 && !ComputeThread.isEnabled(); i++) {
				Thread.sleep(50);
			}
			// Lets the first drawing finish so each test starts from a quiet program.
			idle();
		}
		return MainPanel.getInstance();
	}

	/**
	 * Starts a new file, shows the 2D (sheet 0) or 3D (sheet 1) sheet, types the equation into
	 * the first line and presses Enter; returns the line's graph once it is drawn.
	 */
	public static Graph draw(int sheet, String equation) throws Exception {
		return draw(sheet, null, equation);
	}

	/**
	 * As {@link #draw(int, String)}, first applying setup (if not null) to the line's draw
	 * attributes as the Graph Attributes tab would; equations go to the line's first, second
	 * and third field (x=, y=, z= of a parametric graph).
	 */
	public static Graph draw(int sheet, Consumer<DrawAttributes> setup, String... equations) throws Exception {
		MainPanel main = start();
		// A one-element array lets the lambda run on the event thread hand the panel back.
		final EquationPanel[] panel = new EquationPanel[1];
		SwingUtilities.invokeAndWait(() -> main.newFile(true));
		idle();
		// Java3D takes in the new line's graph on threads of its own: moving it to another sheet at
		// once, faster than a user clicks, can catch Java3D half way
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> main.getGraphPanel().getSheetsTabbedPane().setSelectedIndex(sheet));
		idle();
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = main.getEqContainer().getEqPanels().get(0);
			if (setup != null) {
				setup.accept(((Graph) GraphManager.getInstance().get(panel[0])).getDrawAttributes());
				main.updateEqPanel(panel[0]);
			}
			JTextField[] fields = { panel[0].getEqTextField1(), panel[0].getEqTextField2(), panel[0].getEqTextField3() };
			// More than three equations would run past the three fields; fewer leave the later
			// fields as the new file left them.
			for (int i = equations.length - 1; i >= 0; i--) {
				fields[i].setText(equations[i]);
			}
			// Enter in the first field draws the line, whichever fields were filled.
			panel[0].getEqTextField1().postActionEvent();
		});
		idle();
		return (Graph) GraphManager.getInstance().get(panel[0]);
	}

	/** Waits until the drawing threads and the event queue are done. */
	public static void idle() throws Exception {
		// Gives up without failing after about 2400 × 25 ms = 60 s.
		for (int i = 0; i < 2400; i++) {
			// Drains events already queued first, since one of them may start a compute thread.
			SwingUtilities.invokeAndWait(() -> { });
			if (ComputeThread.getCurrentThread() == null) {
				// A second pass takes in events the finished compute posted.
				SwingUtilities.invokeAndWait(() -> { });
				return;
			}
			Thread.sleep(25);
		}
	}
}
