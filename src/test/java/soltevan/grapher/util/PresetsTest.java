/*
 * Drives the preset panels of the draw and axis setups the way a user does: "+" with a name typed
 * into its dialog, selection in the combo box, and "-". nextStart reloads the Presets singleton
 * from disk to check what a later start would see, then restores the running instance. The find
 * helpers search the component tree depth-first and return the first match.
 */
package soltevan.grapher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;

import org.junit.Test;

import soltevan.calculator.gui.EquationPanel;
import soltevan.grapher.GrapherFixture;
import soltevan.grapher.MainApplication;
import soltevan.grapher.MainPanel;
import soltevan.grapher.gui.AxisSetup;
import soltevan.grapher.gui.DrawSetup;
import soltevan.grapher.gui.PresetPanel;
import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.DrawAttributes;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.GraphManager;

public class PresetsTest {

	private static final Color3f GREEN = new Color3f(0, 1, 0), PURPLE = new Color3f(.5f, 0, .5f);

	@Test
	public void savedLooksAreChosenAgainAndKeptAcrossStarts() throws Exception {
		Graph graph = GrapherFixture.draw(1, "x^2-y^2");
		// The nanoTime suffix keeps each run's names distinct, because saved presets persist
		// between runs.
		String green = "Green" + System.nanoTime(), purple = "Purple" + System.nanoTime(); // kept in target/home
		Container frame = MainApplication.getInstance().getJFrame();
		PresetPanel draw = find(find(frame, DrawSetup.class), PresetPanel.class);
		PresetPanel axis = find(find(frame, AxisSetup.class), PresetPanel.class);
		// The colour and background are changed before "+" so that the saved presets hold them.
		SwingUtilities.invokeAndWait(() -> {
			graph.getDrawAttributes().setColorFrom(GREEN);
			GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes().setBackgroundColor(PURPLE);
		});
		add(draw, green);
		add(axis, purple); // clones the sheet's live axis attributes

		Presets next = nextStart();
		assertEquals(GREEN, next.getDrawAttributes().get(green).getColorFrom());
		Color3f background = new Color3f();
		// The axis preset stores its background as an object, so its colour is copied into a
		// Color3f before it is compared.
		next.getAxisAttributes().get(purple).getBackground().getColor(background);
		assertEquals(PURPLE, background);

		// the graph is drawn with the chosen attributes' appearance
		choose(draw, "Default");
		assertEquals(new DrawAttributes().getColorFrom(), graph.getDrawAttributes().getColorFrom());
		// The surface shares the very Appearance instance of the draw attributes, so choosing a
		// preset restyles the drawn shape.
		assertSame(graph.getDrawAttributes().getAppearance(), surface(graph).getAppearance());
		choose(draw, green);
		assertEquals(GREEN, graph.getDrawAttributes().getColorFrom());
		// Choosing Default first makes the purple choice a real change of selection.
		choose(axis, "Default");
		choose(axis, purple);
		AxisAttributes chosen = GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes();
		assertEquals(PURPLE, chosen.getBackgroundColor());

		// "-" removes the selected presets for good
		SwingUtilities.invokeAndWait(() -> {
			// After the choices above, the green and purple presets are the selected ones, so
			// these clicks remove them.
			find(draw, AbstractButton.class, "-").doClick();
			find(axis, AbstractButton.class, "-").doClick();
		});
		next = nextStart();
		assertFalse(next.getDrawAttributes().containsKey(green) || next.getAxisAttributes().containsKey(purple));
	}

	@Test
	public void aPresetChosenOnAnotherLineIsApplied() throws Exception {
		Graph first = GrapherFixture.draw(1, "x^2-y^2");
		String lines = "Lines" + System.nanoTime();
		PresetPanel draw = find(find(MainApplication.getInstance().getJFrame(), DrawSetup.class), PresetPanel.class);
		// Draw style is changed on the first line before saving, so the preset carries DRAW_LINES.
		SwingUtilities.invokeAndWait(() -> first.getDrawAttributes().setDrawStyle(DrawAttributes.DRAW_LINES));
		add(draw, lines);
		// a surface on the next line, made current as Enter in it does
		EquationPanel line = MainPanel.getInstance().getEqContainer().getEqPanels().get(1);
		SwingUtilities.invokeAndWait(() -> {
			line.getEqTextField1().setText("x+y");
			line.getEqTextField1().postActionEvent();
		});
		GrapherFixture.idle();
		// The preset is chosen while the second line is current, so it must reach that line's
		// graph and not the one it was saved from.
		choose(draw, lines);
		assertEquals(DrawAttributes.DRAW_LINES, ((Graph) GraphManager.getInstance().get(line)).getDrawAttributes().getDrawStyle());
	}

	@Test
	public void aSavedLookKeepsItsRangeWhenTheGraphChanges() throws Exception {
		// The lambda adjusts the new line's attributes before drawing; the range preset is saved
		// from that state.
		Graph graph = GrapherFixture.draw(1, a -> a.setUseAxis(false), "x*y");
		String range = "Range" + System.nanoTime();
		PresetPanel draw = find(find(MainApplication.getInstance().getJFrame(), DrawSetup.class), PresetPanel.class);
		add(draw, range);
		SwingUtilities.invokeAndWait(() -> graph.getDrawAttributes().setFrom(0, BigDecimal.ONE));
		// The preset still gives -3 after the graph's own from value was set to 1, showing that
		// the saved attributes are separate from the live ones.
		BigDecimal from = Presets.getInstance().getDrawAttributes().get(range).getFrom(0);
		choose(draw, range);
		// The preset is removed here so test runs do not accumulate range presets.
		SwingUtilities.invokeAndWait(() -> find(draw, AbstractButton.class, "-").doClick());
		assertEquals(0, new BigDecimal(-3).compareTo(from));
	}

	/** Loads the presets from the data folder as the next start does, keeping the running ones. */
	private static Presets nextStart() throws Exception {
		// The private static instance is set to null so that getInstance loads again from the data
		// folder; finally puts the running one back even if loading fails.
		Field instance = Presets.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object running = instance.get(null);
		instance.set(null, null);
		try {
			return Presets.getInstance();
		} finally {
			instance.set(null, running);
		}
	}

	/** "+" and the name typed into the dialog it shows. */
	private static void add(PresetPanel panel, String name) throws Exception {
		// invokeLater is used because "+" waits in its dialog; the loop below then polls with no
		// time limit for any showing JDialog.
		SwingUtilities.invokeLater(() -> find(panel, AbstractButton.class, "+").doClick());
		JDialog dialog = null;
		while (dialog == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
		}
		JDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			// The first text field and the OK button found in the dialog are the name entry and
			// its confirmation.
			find(d, JTextField.class).setText(name);
			find(d, AbstractButton.class, "OK").doClick();
		});
		GrapherFixture.idle();
	}

	private static void choose(PresetPanel panel, String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(panel, JComboBox.class).setSelectedItem(name));
		GrapherFixture.idle();
	}

	private static Shape3D surface(Graph graph) {
		BranchGroup root = graph.getRoot();
		root.detach(); // a live scene can't be read
		return (Shape3D) ((Switch) root.getChild(0)).getChild(0);
	}

	private static <T extends Component> T find(Container c, Class<T> type) {
		return find(c, type, null);
	}

	/**
	 * When text is given, each match of the type is cast to AbstractButton, so text is only used
	 * with button types; the method returns null if nothing matches.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
