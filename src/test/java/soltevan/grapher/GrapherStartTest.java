package soltevan.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;

import org.junit.Test;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.ComputeThread;
import soltevan.grapher.math.ColorGradient;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.GraphManager;

public class GrapherStartTest {

	@Test
	public void startsAndComputesASurfaceFromItsEquation() throws Exception {
		GrapherFixture.start();
		assertTrue(MainApplication.getInstance().getJFrame().isVisible());
		Graph graph = GrapherFixture.draw(1, "x^2-y^2");
		int x = graph.getXIndex();
		int points = 0;
		for (BigDecimal[] row : graph.getCoordinates()) {
			// Undefined points hold null and are skipped, not compared.
			if (row[x] == null || row[x + 2] == null) continue;
			// x, y and z sit in consecutive slots from the x index.
			BigDecimal expected = row[x].pow(2).subtract(row[x + 1].pow(2));
			// compareTo ignores BigDecimal scale, which equals would not.
			assertEquals(0, expected.compareTo(row[x + 2]));
			points++;
		}
		// Over 100 checked points shows a grid was computed, not a lone row.
		assertTrue(points > 100);
		// x and y are the graph's own variables, not new lines to define
		assertEquals(2, MainPanel.getInstance().getEqContainer().getEqPanels().size());
	}

	@Test
	public void aStartThatReopensTheLinesDrawsThem() throws Exception {
		GrapherFixture.draw(1, "x^2-y^2");
		MainPanel main = MainPanel.getInstance();
		// Temp files go under target, apart from the system temp folder.
		File saved = File.createTempFile("reopen", ".gc3", new File("target"));
		saved.deleteOnExit();
		main.saveFile(saved);
		// as at a start while the window has no focus: nothing is drawn before the first line event, and
		// the file opens on a thread of its own
		JFrame frame = MainApplication.getInstance().getJFrame();
		SwingUtilities.invokeAndWait(() -> frame.setFocusableWindowState(false));
		ComputeThread.setEnabled(false);
		try {
			main.openFile(saved, false);
			GrapherFixture.idle();
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.setFocusableWindowState(true));
		}
		List<EquationPanel> lines = main.getEqContainer().getEqPanels();
		// The reopened lines end with an empty line ready for typing.
		assertEquals("", lines.get(lines.size() - 1).getEqTextField1().getText());
		Graph graph = (Graph) GraphManager.getInstance().get(lines.get(0));
		// The first reopened line becomes the current graph.
		assertEquals(graph, GraphManager.getInstance().getCurrentGraph());
		assertTrue(graph.getRoot().isLive());
	}

	@Test
	public void aMissingFileLeavesTheSheet() throws Exception {
		Graph graph = GrapherFixture.draw(1, "x^2-y^2");
		MainPanel main = MainPanel.getInstance();
		// The missing file must throw before the current lines are replaced.
		assertThrows(FileNotFoundException.class, () -> main.openFile(new File("target/nosuch.gc3"), true));
		assertEquals("x^2-y^2", main.getEqContainer().getEqPanels().get(0).getEqTextField1().getText());
		assertTrue(graph.getRoot().isLive());
	}

	@Test
	public void aSheetSavedWithItsColoursAndAxisLabelOpens() throws Exception {
		ColorGradient low = new ColorGradient(), high = new ColorGradient();
		low.value = BigDecimal.ZERO;
		low.color = new Color3f(1, 0, 0);
		high.value = BigDecimal.TEN;
		high.color = new Color3f(0, 0, 1);
		GrapherFixture.draw(1, a -> {
			a.setColorGradientMulti(true);
			a.setColorGradients(new ArrayList<>(List.of(low, high)));
		}, "x^2-y^2");
		// Set after drawing, so only the save carries the label into the reopened file.
		GraphManager.getInstance().getSheet("1").getAxis().getAxisAttributes().setLabelX("time");
		MainPanel main = MainPanel.getInstance();
		File saved = File.createTempFile("sheet", ".gc3", new File("target"));
		saved.deleteOnExit();
		main.saveFile(saved);
		main.openFile(saved, true);
		GrapherFixture.idle();
		Graph graph = (Graph) GraphManager.getInstance().get(main.getEqContainer().getEqPanels().get(0));
		// Index 1 is the high stop; compareTo because the reopened value's scale may differ.
		assertEquals(0, BigDecimal.TEN.compareTo(graph.getDrawAttributes().getColorGradients().get(1).value));
		assertEquals("time", GraphManager.getInstance().getSheet("1").getAxis().getAxisAttributes().getLabelX());
	}

	/** Of no file the program saves; reading it in marks it read. */
	static class Stranger implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Static so the test can read it after the open fails; false unless readObject runs.
		 */
		static boolean read;

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			read = true;
		}
	}

	@Test
	public void aFileHoldingAnotherClassIsRefused() throws Exception {
		MainPanel main = GrapherFixture.start();
		File other = File.createTempFile("other", ".gc3", new File("target"));
		other.deleteOnExit();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
			out.writeObject(new ArrayList<>(List.of(new Stranger())));
		}
		// The refusal must come before Stranger's readObject runs, as checked below.
		assertThrows(InvalidClassException.class, () -> main.openFile(other, true));
		GrapherFixture.idle();
		assertFalse(Stranger.read);
	}

	@Test
	public void parametricExamplesAfterOthersFillTheirFields() throws Exception {
		MainPanel main = GrapherFixture.start();
		GrapherFixture.draw(1, "x^2-y^2");
		// Steps the example list on once before the parametric line, so the six below count from
		// there.
		SwingUtilities.invokeAndWait(main::showExample); // an example of the 3D list
		GrapherFixture.draw(1, a -> a.setParametric(true), "u", "v", "u+v");
		ComputeThread.setEnabled(false); // the examples are typed in, not drawn
		try {
			for (int i = 0; i < 6; i++) {
				SwingUtilities.invokeAndWait(main::showExample);
			}
		} finally {
			// In finally so a failure cannot leave drawing off for the other tests sharing the
			// program.
			ComputeThread.setEnabled(true);
		}
		// the sixth example, x, y and z of one knot
		EquationPanel line = main.getEqContainer().getEqPanels().get(0);
		assertEquals("2 * sin(3*u) / (2+cos(v))", line.getEqTextField1().getText());
		assertEquals("2/2 * (cos(u) - 2*cos(2*u)) * (2+cos(v)) * (2 + cos(v+pi*2/3)) / 4", line.getEqTextField3().getText());
	}
}
