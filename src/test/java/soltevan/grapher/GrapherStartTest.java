package soltevan.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.ComputeThread;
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
			if (row[x] == null || row[x + 2] == null) continue;
			BigDecimal expected = row[x].pow(2).subtract(row[x + 1].pow(2));
			assertEquals(0, expected.compareTo(row[x + 2]));
			points++;
		}
		assertTrue(points > 100);
		// x and y are the graph's own variables, not new lines to define
		assertEquals(2, MainPanel.getInstance().getEqContainer().getEqPanels().size());
	}

	@Test
	public void aStartThatReopensTheLinesDrawsThem() throws Exception {
		GrapherFixture.draw(1, "x^2-y^2");
		MainPanel main = MainPanel.getInstance();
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
		assertEquals("", lines.get(lines.size() - 1).getEqTextField1().getText());
		Graph graph = (Graph) GraphManager.getInstance().get(lines.get(0));
		assertEquals(graph, GraphManager.getInstance().getCurrentGraph());
		assertTrue(graph.getRoot().isLive());
	}

	@Test
	public void aMissingFileLeavesTheSheet() throws Exception {
		Graph graph = GrapherFixture.draw(1, "x^2-y^2");
		MainPanel main = MainPanel.getInstance();
		assertThrows(FileNotFoundException.class, () -> main.openFile(new File("target/nosuch.gc3"), true));
		assertEquals("x^2-y^2", main.getEqContainer().getEqPanels().get(0).getEqTextField1().getText());
		assertTrue(graph.getRoot().isLive());
	}
}
