/*
 * Drives the 3D grapher through GrapherFixture: most tests start a new file, draw one or more
 * lines on the 2D sheet (0) or the 3D sheet (1), and then check coordinates, axis ranges, Java3D
 * scene parts or Swing widgets. Scene contents are read through outOfScene, which detaches a
 * graph's root, reads its Switch and attaches the root back to its sheet. Coordinate rows are
 * BigDecimal arrays indexed by slot, as where the slider test checks row[6] against a times
 * row[5]. Components are found by depth-first walks of the Swing tree, and UI steps run on the
 * event thread followed by idle so drawing finishes before the next check.
 */
package soltevan.grapher.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import org.junit.Test;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.UpDownText;
import soltevan.calculator.math.ComputeThread;
import soltevan.grapher.GrapherFixture;
import soltevan.grapher.MainPanel;
import soltevan.grapher.gui.AxisAppearPanel;
import soltevan.grapher.gui.AxisSetup;
import soltevan.grapher.gui.MultiColorDialog;

public class GraphTest {

	@Test
	public void zoomAllFitsTheAxesToA2DGraph() throws Exception {
		GrapherFixture.draw(0, "x^2");
		SwingUtilities.invokeAndWait(() -> GraphManager.getInstance().zoomAll());
		AxisAttributes axis = GraphManager.getInstance().getSheet("0").getAxis().getAxisAttributes();
		// With x starting at -5, x^2 is 0 at x=0 and 25 at the ends of the range; compareTo is
		// used so a value such as 25.00 still counts as equal.
		assertEquals(0, new BigDecimal(-5).compareTo(axis.getFrom(0)));
		assertEquals(0, BigDecimal.ZERO.compareTo(axis.getFrom(1)));
		assertEquals(0, new BigDecimal(25).compareTo(axis.getTo(1)));
		// the 2D sheet's z range is left as it was
		assertTrue(axis.getFrom(2).compareTo(axis.getTo(2)) < 0);
	}

	@Test
	public void undefinedPointsAreLeftOut() throws Exception {
		// polar: r=√(-θ) has no value for θ > 0
		Graph polar = GrapherFixture.draw(0, a -> a.setCoordinates(DrawAttributes.COORD_POLAR), "\u221A(-θ)");
		// In polar rows row[2] holds θ: each row with θ > 0 must leave row[3] and row[5] empty,
		// while the others must have row[5]. More than five undefined rows must be seen.
		int undefined = 0;
		for (BigDecimal[] row : polar.getCoordinates()) {
			if (row[2] != null && row[2].signum() > 0) {
				assertNull(row[3]);
				assertNull(row[5]);
				undefined++;
			} else if (row[2] != null) {
				assertNotNull(row[5]);
			}
		}
		assertTrue(undefined > 5);
		// parametric: x=√u has no value for u < 0, the rest is drawn
		Graph parametric = GrapherFixture.draw(0, a -> a.setParametric(true), "\u221Au", "u");
		// The parametric graph must be in the scene even though part of its range has no value;
		// row[0] holds u, and rows with u < 0 must leave row[6] empty.
		assertTrue(parametric.getRoot().isLive());
		int defined = 0;
		for (BigDecimal[] row : parametric.getCoordinates()) {
			if (row[0] != null && row[0].signum() < 0) {
				assertNull(row[6]);
			} else if (row[6] != null) {
				defined++;
			}
		}
		assertTrue(defined > 5);
	}

	@Test
	public void aGraphTickedAgainIsShown() throws Exception {
		Graph first = GrapherFixture.draw(1, "x^2+y^2");
		MainPanel main = MainPanel.getInstance();
		EquationPanel line = first.getEqPanel();
		SwingUtilities.invokeAndWait(() -> {
			EquationPanel second = main.getEqContainer().getEqPanels().get(1);
			second.getEqTextField1().setText("4-x");
			second.getEqTextField1().postActionEvent();
		});
		// the current line unticked, then Redraw All (the axes go behind the graphs) or Enter in it (clears it)
		Runnable enter = line.getEqTextField1()::postActionEvent;
		// Each pass presses Enter, unticks, runs the step between, then ticks again, with idle
		// before every step so none overlaps drawing. The first pass uses Redraw All and the
		// second uses Enter.
		for (Runnable between : new Runnable[] { main.getDrawButton()::doClick, enter }) {
			for (Runnable step : new Runnable[] { enter, line.getEqCheckBox()::doClick, between, line.getEqCheckBox()::doClick }) {
				GrapherFixture.idle();
				SwingUtilities.invokeAndWait(step);
			}
			GrapherFixture.idle();
			assertTrue(first.getRoot().isLive());
			// The graph's Switch must have children with child 0 selected in its mask, so its
			// first part is shown again after the second tick.
			assertTrue(outOfScene(first, parts -> parts.numChildren() > 0 && parts.getChildMask().get(0)));
		}
	}

	@Test
	public void aGraphTickedAgainAfterARecomputeDrawsItsContour() throws Exception {
		Graph first = GrapherFixture.draw(1, "(x^2+y^2)/10");
		EquationPanel second = MainPanel.getInstance().getEqContainer().getEqPanels().get(1);
		Runnable tick = first.getEqPanel().getEqCheckBox()::doClick;
		Runnable enter = () -> {
			second.getEqTextField1().setText("x+y");
			second.getEqTextField1().postActionEvent();
		};
		// Unticks the first graph, lets the second line be recomputed, then ticks the first graph
		// again, so it comes back after a recompute that happened while it was unticked.
		for (Runnable step : new Runnable[] { tick, enter, tick }) {
			SwingUtilities.invokeAndWait(step);
			GrapherFixture.idle();
		}
		// Draw: Contour, as the Graph Attributes tab does for a 3D line
		SwingUtilities.invokeAndWait(() -> {
			first.getDrawAttributes().setDrawStyle(DrawAttributes.DRAW_POLY_CONTOUR);
			first.updateSurfaceLinesVisibility();
		});
		assertTrue(first.getRoot().isLive());
	}

	@Test
	public void aSliderMovesA2DGraph() throws Exception {
		// A slider line a=1 drives the next line, a*x.
		Graph slider = GrapherFixture.draw(0, a -> a.setGraphType(DrawAttributes.GRAPH_SLIDER), "a=1");
		EquationPanel line = MainPanel.getInstance().getEqContainer().getEqPanels().get(1);
		SwingUtilities.invokeAndWait(() -> {
			line.getEqTextField1().setText("a*x");
			line.getEqTextField1().postActionEvent();
		});
		GrapherFixture.idle();
		SwingUtilities.invokeAndWait(() -> slider.getEqPanel().getSlider().setValue(86));
		GrapherFixture.idle();
		// substring(2) drops the "a=" prefix and leaves the value the slider wrote; a position of
		// 86 must give a value above 1.
		String a = slider.getEqPanel().getEqTextField1().getText().substring(2);
		assertTrue(new BigDecimal(a).compareTo(BigDecimal.ONE) > 0);
		BigDecimal[] row = ((Graph) GraphManager.getInstance().get(line)).getCoordinates().get(0);
		// The first row of a*x must hold exactly a times row[5] in row[6], so the graph was
		// recomputed with the slider's new value.
		assertEquals(0, new BigDecimal(a).multiply(row[5]).compareTo(row[6]));
	}

	@Test
	public void aGlassPlateTransparencyIsRendered() throws Exception {
		GrapherFixture.draw(1, "x+y");
		Canvas3D canvas = Sheet.getCanvas();
		// After drawing the renderer stops on its own; this waits for that up to 200 times at 25
		// ms.
		for (int i = 0; i < 200 && canvas.isRendererRunning(); i++) {
			Thread.sleep(25);
		}
		assertFalse(canvas.isRendererRunning());
		JSlider plates = find(find(MainPanel.getInstance(), AxisAppearPanel.class), JSlider.class);
		// Halving the first JSlider in the axis appearance panel must start the renderer at once,
		// since the check follows without idle.
		SwingUtilities.invokeAndWait(() -> plates.setValue(plates.getValue() / 2));
		assertTrue(canvas.isRendererRunning());
	}

	@Test
	public void eachDivisionStaysShownWhenTheAxisSetupIsShownAgain() throws Exception {
		GrapherFixture.draw(1, "x+y");
		AxisSetup setup = find(MainPanel.getInstance(), AxisSetup.class);
		AbstractButton each = button(setup, "Each division"), total = button(setup, "Total divisions");
		// The x division field is the first UpDownText inside the Each division button's parent.
		UpDownText xDiv = find(each.getParent(), UpDownText.class);
		AxisAttributes axis = GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes();
		SwingUtilities.invokeAndWait(() -> {
			each.doClick();
			setup.setAxisAttributes(axis); // as a change of sheet does
		});
		// The value shown after setAxisAttributes must be the per-division unit, so switching to
		// Total divisions leaves unitX equal to it. The second assert makes sure the two modes
		// hold different numbers; otherwise the first assert would pass either way.
		BigDecimal shown = xDiv.getValue();
		SwingUtilities.invokeAndWait(total::doClick);
		assertEquals(0, axis.getUnitX().compareTo(shown));
		assertTrue(axis.getUnitX().compareTo(axis.getTotalDivisionsX()) != 0);
	}

	@Test
	public void theBlankRowRemovedKeepsTheLastColour() throws Exception {
		Graph graph = GrapherFixture.draw(1, "x+y");
		SwingUtilities.invokeAndWait(() -> {
			MultiColorDialog dialog = new MultiColorDialog(graph.getDrawAttributes()); // -5, 0, 5 and a blank row
			Container rows = (Container) find(dialog, JViewport.class).getView();
			// The last row in the viewport is the blank one, and its "-" button removes it. After
			// OK the three gradients -5, 0 and 5 must remain.
			button((Container) rows.getComponent(rows.getComponentCount() - 1), "-").doClick();
			button(dialog, "OK").doClick();
		});
		GrapherFixture.idle();
		assertEquals(3, graph.getDrawAttributes().getColorGradients().size());
	}

	@Test
	public void aClonedAxisAppearanceColoursItselfOnly() throws Exception {
		// Colouring the clone must leave the original's x axis red, (1, 0, 0).
		AxisAppearance appearance = new AxisAppearance(), clone = appearance.clone();
		clone.setAxisColorX(new Color3f(0, 0, 0));
		Color3f x = new Color3f();
		appearance.getAxisAppearanceX().getColoringAttributes().getColor(x);
		assertEquals(new Color3f(1, 0, 0), x);
	}

	@Test
	public void aBillboardOutsideTheAxisLabelsKeepsWakingUp() throws Exception {
		Graph graph = GrapherFixture.draw(1, "x+y");
		TransformGroup target = new TransformGroup();
		FixedBillboard billboard = new FixedBillboard(target);
		// A bounding sphere of radius Double.MAX_VALUE keeps the billboard scheduled wherever the
		// view is.
		billboard.setSchedulingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
		BranchGroup label = new BranchGroup(); // without the axis' text user data
		label.setCapability(BranchGroup.ALLOW_DETACH);
		label.addChild(target);
		label.addChild(billboard);
		SwingUtilities.invokeAndWait(() -> graph.getSheet().getRoot().addChild(label));
		// getWakeupCondition is not public in Behavior, so reflection reads it; a non-null
		// condition is taken as the billboard waiting for its next wakeup.
		Method wakeup = Behavior.class.getDeclaredMethod("getWakeupCondition");
		wakeup.setAccessible(true);
		Canvas3D canvas = Sheet.getCanvas();
		boolean running = canvas.isRendererRunning();
		canvas.startRenderer(); // frames go by, as while the graph turns: it turns its label at each
		Object waiting = null;
		for (int i = 0; i < 80 && waiting == null; i++) { // until it is live and waits for a frame
			Thread.sleep(25);
			waiting = wakeup.invoke(billboard);
		}
		// After a further second of frames the condition is read again, so a billboard that stops
		// waiting after its first wakeups fails the assert.
		Thread.sleep(1000);
		waiting = wakeup.invoke(billboard);
		// The renderer is put back as it was found, and the label is detached before the assert,
		// so a failure still leaves the scene as it was.
		if (!running) {
			canvas.stopRenderer();
		}
		SwingUtilities.invokeAndWait(label::detach);
		assertNotNull(waiting);
	}

	@Test
	public void aClonedBillboardTurnsItsOwnTarget() throws Exception {
		TransformGroup target = new TransformGroup();
		BranchGroup label = new BranchGroup();
		label.addChild(target);
		label.addChild(new FixedBillboard(target, FixedBillboard.ROTATE_ABOUT_POINT, new Point3f(1, 2, 3)));
		// cloneTree copies the label, and the copied billboard must point at the copy's
		// TransformGroup, child 0, rather than the original target. Its alignment mode and
		// rotation point (1, 2, 3) must carry over too.
		BranchGroup copy = (BranchGroup) label.cloneTree();
		FixedBillboard billboard = (FixedBillboard) copy.getChild(1);
		assertSame(copy.getChild(0), billboard.getTarget());
		assertEquals(FixedBillboard.ROTATE_ABOUT_POINT, billboard.getAlignmentMode());
		Point3f point = new Point3f();
		billboard.getRotationPoint(point);
		assertEquals(new Point3f(1, 2, 3), point);
	}

	/** The first button with that text. */
	private static AbstractButton button(Container in, String text) {
		// Searches each child's subtree before the next sibling and returns null when nothing
		// matches.
		for (Component c : in.getComponents()) {
			AbstractButton found = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
					: c instanceof Container ? button((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aSurfaceNoLongerTransparentLeavesNoOldQuads() throws Exception {
		Graph graph = GrapherFixture.draw(1, a -> a.setTransparent(true), "(x^2-y^2)/10");
		SwingUtilities.invokeAndWait(() -> {
			graph.getDrawAttributes().setTransparent(false);
			graph.getEqPanel().getEqTextField1().setText("2");
			graph.getEqPanel().getEqTextField1().postActionEvent();
		});
		GrapherFixture.idle();
		// After transparency is turned off and the line recomputed as 2, the Shape3D at child 0
		// must hold one geometry, so none of the per-cell quads from the transparent drawing
		// remain.
		assertEquals(1, (int) outOfScene(graph, parts -> ((Shape3D) parts.getChild(0)).numGeometries()));
	}

	@Test
	public void aTransparentSurfaceHasOneQuadPerGridCell() throws Exception {
		Graph graph = GrapherFixture.draw(1, a -> a.setTransparent(true), "1");
		int side = (int) Math.round(Math.sqrt(graph.getCoordinates().size() - 1)); // a square grid and its end row
		// For example, 26 rows give side = round(√25) = 5, and a 5×5 grid of points has 4×4 = 16
		// cells, one quad geometry each.
		assertEquals((side - 1) * (side - 1), (int) outOfScene(graph, parts -> ((Shape3D) parts.getChild(0)).numGeometries()));
	}

	@Test
	public void aParametricCurveInVIsDrawnAsALine() throws Exception {
		Graph curve = GrapherFixture.draw(1, a -> a.setParametric(true), "v", "2*v", "3");
		// x=v, y=2v, z=3 varies only with v, so the graph is a curve: it must be drawn, and
		// isParamatricDrawableAsSurface must say no.
		assertTrue(curve.getRoot().isLive());
		assertFalse(curve.isParamatricDrawableAsSurface());
	}

	@Test
	public void a2DInequalityTurnedIntoATableIsDrawn() throws Exception {
		// y > x/2, then a point typed into its table turns the line into a table
		Graph graph = GrapherFixture.draw(0, a -> {
			a.setEquationEqual(1);
			a.setEquationEqualType(1);
		}, "x/2");
		// The table panel's JTable, whose last row is the empty one for a new point.
		JTable table = find(MainPanel.getInstance().getTablePanel(), JTable.class);
		// a click into the cell switches the line to Table, which draws it; the point is typed after
		SwingUtilities.invokeAndWait(() -> table.editCellAt(table.getRowCount() - 1, 0));
		// idle between starting the edit and committing it lets the switch to Table and its
		// drawing finish first.
		GrapherFixture.idle();
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) table.getEditorComponent()).setText("2");
			// stopCellEditing commits "2" as the x of the new last row.
			table.getCellEditor().stopCellEditing();
		});
		GrapherFixture.idle();
		assertTrue(graph.getDrawAttributes().isTable());
		// The line must now be a table, and the first child of its Switch a Group holding its
		// points.
		assertTrue(outOfScene(graph, parts -> parts.getChild(0) instanceof Group)); // its points
	}

	@Test
	public void aNewLinesTableDrawnAsLinesJoinsItsPoints() throws Exception {
		Graph table = GrapherFixture.draw(0, a -> {
			a.setTable(true);
			a.setDrawStyle(DrawAttributes.DRAW_LINES);
		}, "");
		File csv = File.createTempFile("lines", ".csv", new File("target"));
		csv.deleteOnExit();
		// Three points, (1, 1), (2, 3) and (3, -2), imported into an empty table drawn as lines.
		Files.writeString(csv.toPath(), "x,y\n1,1\n2,3\n3,-2\n");
		// as the Import button does for a table
		SwingUtilities.invokeAndWait(() -> {
			MainPanel.getInstance().getTablePanel().openFile(csv, table, false);
			table.drawNow();
		});
		GrapherFixture.idle();
		// Reads the coordinate indices of the first geometry of Shape3D child 0; they come in
		// pairs, one pair per segment.
		int[] ends = outOfScene(table, parts -> {
			IndexedLineArray lines = (IndexedLineArray) ((Shape3D) parts.getChild(0)).getGeometry(0);
			int[] indices = new int[lines.getIndexCount()];
			lines.getCoordinateIndices(0, indices);
			return indices;
		});
		int segments = 0; // a pair of one point twice draws nothing
		// Pairs whose two ends are the same point are skipped, and three points joined in order
		// must give exactly two real segments.
		for (int i = 0; i < ends.length; i += 2) {
			segments += ends[i] != ends[i + 1] ? 1 : 0;
		}
		assertEquals(2, segments);
	}

	@Test
	public void aGraphIsCopiedBeforeTheFirstLineEvent() throws Exception {
		GrapherFixture.draw(1, "x+y");
		for (int i = 0; i < 200 && Sheet.getCanvas().isRendererRunning(); i++) { // the drawing's renderer stops
			Thread.sleep(25);
		}
		// as at a start before the first line event, which enables the drawing
		ComputeThread.setEnabled(false);
		// The copy runs on a daemon thread so a hang cannot keep the JVM alive; join waits at most
		// 20 s, and a thread still alive afterwards fails the test.
		Thread copy = new Thread(Sheet::copyToClipboard);
		copy.setDaemon(true);
		try {
			copy.start();
			copy.join(20000);
		} finally {
			// Drawing is enabled again even on failure, since later tests need it.
			ComputeThread.setEnabled(true);
		}
		assertFalse(copy.isAlive());
	}

	@Test
	public void aNoneLineWithASurfaceStyleFollowsA2DLine() throws Exception {
		// a 3D line turned None keeps its Surface style; the 2D line leaves the draw styles two items
		Graph none = GrapherFixture.draw(1, a -> a.setGraphType(DrawAttributes.GRAPH_NONE), "2+3");
		MainPanel main = MainPanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			EquationPanel line = main.getEqContainer().getEqPanels().get(1);
			DrawAttributes twoD = ((Graph) GraphManager.getInstance().get(line)).getDrawAttributes();
			twoD.setGraphType(DrawAttributes.GRAPH_2D);
			twoD.setDrawStyle(DrawAttributes.DRAW_LINES);
			main.updateEqPanel(line);
			line.getEqTextField1().setText("x");
			line.getEqTextField1().postActionEvent();
		});
		GrapherFixture.idle();
		SwingUtilities.invokeAndWait(none.getEqPanel().getEqTextField1()::postActionEvent);
		// Enter in the None line must make its graph current again after a 2D line has changed the
		// draw styles on offer.
		assertEquals(none, GraphManager.getInstance().getCurrentGraph());
	}

	@Test
	public void aGridTableKeepsItsColumnsWhenReopened() throws Exception {
		Graph table = GrapherFixture.draw(1, a -> a.setTable(true), "");
		MainPanel main = MainPanel.getInstance();
		File csv = File.createTempFile("grid", ".csv", new File("target"));
		File saved = new File(csv.getPath().replace(".csv", ".gc3"));
		csv.deleteOnExit();
		saved.deleteOnExit();
		// The header row and the first column hold the two axes' values 1 and 2, and the inner
		// cells hold the third coordinate: four points, the last at 2, 2, 4.
		Files.writeString(csv.toPath(), ",1,2\n1,2,3\n2,3,4\n");
		// imported as a user does; the question whether each cell is a coordinate is answered yes
		SwingUtilities.invokeLater(() -> main.getTablePanel().openFile(csv, table, false));
		JOptionPane question = null;
		// Polls every 25 ms, with no upper bound, until a showing dialog holds a JOptionPane.
		while (question == null) {
			Thread.sleep(25);
			for (Window w : Window.getWindows()) {
				question = question == null && w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class) : question;
			}
		}
		JOptionPane yes = question;
		// Setting the option pane's value closes its dialog with Yes as the answer.
		SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
		// Waits up to 400 times at 25 ms for all four coordinate rows to arrive.
		for (int i = 0; i < 400 && table.getCoordinates().size() < 4; i++) {
			Thread.sleep(25); // the import goes on once the question is closed
		}
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Save and reopen run in one event task; checked exceptions are wrapped so
				// invokeAndWait passes them to the test.
				main.saveFile(saved);
				main.openFile(saved, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GrapherFixture.idle();
		// The graph is looked up again from the reopened first line, because opening the file
		// replaces the lines.
		BigDecimal[] row = ((Graph) GraphManager.getInstance().get(main.getEqContainer().getEqPanels().get(0))).getCoordinates().get(3);
		// x=2, y=2, z=4 in the x, y, z slots
		assertEquals("[2, 2, 4]", Arrays.toString(Arrays.copyOfRange(row, Graph.ROW_INDEX_X, Graph.ROW_INDEX_X + 3)));
	}

	@Test
	public void importedCoordinatesAreDrawn() throws Exception {
		// a line drawn as points, whose equation the imported table replaces
		Graph table = GrapherFixture.draw(0, a -> a.setDrawStyle(DrawAttributes.DRAW_POINTS), "x/2");
		File csv = File.createTempFile("points", ".csv", new File("target"));
		csv.deleteOnExit();
		Files.writeString(csv.toPath(), "x,y\n1,1\n2,3\n3,-2\n");
		// the Import button, its file chooser answered as a user does
		AbstractButton open = find(MainPanel.getInstance().getTablePanel(), AbstractButton.class, "Import Coordinates");
		// The click runs from its own thread: the modal file chooser holds the event task until it
		// is answered, and the test thread must stay free to answer it.
		Thread click = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(open::doClick);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		click.start();
		JFileChooser chooser = null;
		while (chooser == null) {
			Thread.sleep(25);
			for (Window w : Window.getWindows()) {
				chooser = chooser == null && w.isShowing() && w instanceof JDialog ? find((JDialog) w, JFileChooser.class) : chooser;
			}
		}
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// approveSelection closes the chooser with the file chosen, as the Open button would.
			c.setSelectedFile(csv);
			c.approveSelection();
		});
		click.join();
		GrapherFixture.idle();
		// The three imported rows must replace the equation's points, giving exactly three
		// children in the first Group.
		assertEquals(3, (int) outOfScene(table, parts -> ((Group) parts.getChild(0)).numChildren()));
	}

	@Test
	public void aPointTypedIntoANew2DLinesTableIsDrawn() throws Exception {
		GrapherFixture.draw(0, "x/2");
		EquationPanel line = MainPanel.getInstance().getEqContainer().getEqPanels().get(1); // the new line after it
		Graph graph = (Graph) GraphManager.getInstance().get(line);
		SwingUtilities.invokeAndWait(line.getEqTextField1()::postActionEvent);
		GrapherFixture.idle();
		JTable table = find(MainPanel.getInstance().getTablePanel(), JTable.class);
		// Here the edit, the typed value and the commit all run in one event task, with no idle
		// between them.
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(table.getRowCount() - 1, 0); // turns the line into a table
			((JTextField) table.getEditorComponent()).setText("2");
			table.getCellEditor().stopCellEditing();
		});
		GrapherFixture.idle();
		assertEquals(2, (int) outOfScene(graph, parts -> ((Group) parts.getChild(0)).numChildren())); // (0, 0) and x=2
	}

	@Test
	public void aTableShownAgainListsTheCurrentLine() throws Exception {
		GrapherFixture.draw(0, "x/3");
		AbstractButton showHide = find(MainPanel.getInstance(), AbstractButton.class, "Show/Hide Table");
		SwingUtilities.invokeAndWait(showHide::doClick);
		GrapherFixture.draw(0, "x*2");
		// The table was hidden while x*2 was drawn, so showing it again must refill it for the
		// current line; x/3's first row would give -5/3 instead.
		SwingUtilities.invokeAndWait(showHide::doClick);
		JTable table = find(MainPanel.getInstance().getTablePanel(), JTable.class);
		assertEquals(0, new BigDecimal(-10).compareTo((BigDecimal) table.getValueAt(0, 1))); // y at x=-5
	}

	/** Reads the graph's parts (its root's switch) out of the live scene, as the OBJ export does. */
	private static <T> T outOfScene(Graph graph, java.util.function.Function<Switch, T> read) throws Exception {
		BranchGroup root = graph.getRoot();
		// Detaches on the event thread; the finally block adds the root back to its sheet even if
		// read throws, so later tests still find the graph in the scene.
		SwingUtilities.invokeAndWait(root::detach);
		try {
			// The root's child 0 is cast to Switch, so a root with any other first child throws
			// ClassCastException.
			return read.apply((Switch) root.getChild(0));
		} finally {
			SwingUtilities.invokeAndWait(() -> graph.getSheet().getRoot().addChild(root));
		}
	}

	/**
	 * Same search with no tool tip filter: the first component of the type.
	 */
	private static <T> T find(Container in, Class<T> type) {
		return find(in, type, null);
	}

	/** The first component of the type, with that tool tip if not null. */
	private static <T> T find(Container in, Class<T> type, String tip) {
		for (Component c : in.getComponents()) {
			// The component is cast to JComponent only when tip is not null, so tool tip matching
			// assumes Swing components.
			boolean match = type.isInstance(c) && (tip == null || tip.equals(((JComponent) c).getToolTipText()));
			T found = match ? type.cast(c) : c instanceof Container ? find((Container) c, type, tip) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aHexInputValueIsDrawnAtItsValue() throws Exception {
		// The grapher is started first so Config holds the calculator's settings before the input
		// base is changed; base 10 is put back in finally.
		GrapherFixture.start();
		try {
			soltevan.calculator.util.Config.getInstance().setInputBase(16);
			Graph graph = GrapherFixture.draw(0, "10");
			// The constant typed as 10 in hex must be drawn at 16, in row[6] of the first row.
			assertEquals(0, new BigDecimal(16).compareTo(graph.getCoordinates().get(0)[6]));
		} finally {
			soltevan.calculator.util.Config.getInstance().setInputBase(10);
		}
	}
}
