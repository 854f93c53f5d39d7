/*
 * Checks implicit drawing. drawImplicit switches a line's draw attributes to implicit mode and
 * sets the resolution, then types the equation and posts Enter on the event thread before waiting
 * for the fixture to go idle. Each test then reads the graph's coordinate rows, taking columns 5,
 * 6 and, in 3D, 7 as x, y and z. A 2D curve comes back as pairs of rows and a 3D surface as
 * triples.
 */
package soltevan.grapher.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

import soltevan.grapher.GrapherFixture;

public class ImplicitGraphTest {

	/** Draws the equation on a fresh line set to Implicit, as the Graph combo does. */
	static Graph drawImplicit(int sheet, String equation, int resolution) throws Exception {
		// GrapherFixture.draw with an empty equation gives a line that has drawn nothing yet, so
		// the rows checked below come only from the implicit equation.
		return drawImplicit(GrapherFixture.draw(sheet, ""), equation, resolution);
	}

	static Graph drawImplicit(Graph graph, String equation, int resolution) throws Exception {
		// Implicit mode and resolution are set before the action event because that event starts
		// the drawing; posting it first would draw with the old attributes.
		SwingUtilities.invokeAndWait(() -> {
			graph.getDrawAttributes().setImplicit(true);
			graph.getDrawAttributes().setResolution(new BigDecimal(resolution));
			graph.getEqPanel().getEqTextField().setText(equation);
			graph.getEqPanel().getEqTextField().postActionEvent();
		});
		GrapherFixture.idle();
		return graph;
	}

	@Test
	public void drawsSegmentsOnTheCurveOnlyWhereItIsDefined() throws Exception {
		// 2D axis -5..5 at resolution 5: a step of 0.2
		ArrayList<BigDecimal[]> rows = drawImplicit(0, "x^2+y^2=9", 5).getCoordinates();
		assertTrue(rows.size() > 100);
		// Each segment adds two rows, one per end point, so an odd count would mean a broken
		// segment.
		assertEquals(0, rows.size() % 2);
		double minX = 9, maxX = -9;
		for (BigDecimal[] row : rows) {
			double x = row[5].doubleValue(), y = row[6].doubleValue();
			// The tolerance is one grid step, since segment ends are interpolated within a cell of
			// the curve.
			assertEquals(3, Math.hypot(x, y), 0.2);
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		}
		// The extreme x values near -3 and 3 show that the whole circle is traced and not just an
		// arc.
		assertEquals(-3, minX, 0.2);
		assertEquals(3, maxX, 0.2);

		// An expression with no "=" is still accepted, and x >= 0 on every row shows that no
		// segment is drawn where the square root is undefined.
		rows = drawImplicit(0, "\u221Ax-y", 5).getCoordinates();
		assertTrue(rows.size() > 20);
		for (BigDecimal[] row : rows) {
			double x = row[5].doubleValue(), y = row[6].doubleValue();
			assertTrue(x >= 0);
			assertEquals(Math.sqrt(x), y, 0.2);
		}

		// on a line drawn as a regular graph before: fewer rows than its grid had
		Graph graph = GrapherFixture.draw(0, "x^2");
		rows = drawImplicit(graph, "x^2+y^2=0.25", 5).getCoordinates();
		assertEquals("Plotted.", graph.getResultStr());
		// A radius of 0.5 at a 0.2 step crosses only a few cells, so at least 8 rows (4 segments)
		// are expected.
		assertTrue(rows.size() >= 8 && rows.size() < 51);
	}

	@Test
	public void drawsTrianglesOnTheSurface() throws Exception {
		// 3D axis -5..5 at resolution 2: a step of 0.5
		ArrayList<BigDecimal[]> rows = drawImplicit(1, "x^2+y^2+z^2=4", 2).getCoordinates();
		assertTrue(rows.size() > 100);
		// Each triangle adds three rows.
		assertEquals(0, rows.size() % 3);
		for (BigDecimal[] row : rows) {
			// The tolerance is the 0.5 grid step, because triangle corners lie within a cell of
			// the sphere.
			assertEquals(2, Math.sqrt(Math.pow(row[5].doubleValue(), 2) + Math.pow(row[6].doubleValue(), 2) + Math.pow(row[7].doubleValue(), 2)), 0.5);
		}
	}
}
