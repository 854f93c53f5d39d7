package soltevan.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import soltevan.grapher.math.Graph;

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
}
