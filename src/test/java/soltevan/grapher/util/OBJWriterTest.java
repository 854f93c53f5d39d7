/*
 * Checks 3D model and image export. The surface test runs File > Export through Sheet.saveModel
 * and answers its file chooser. It then maps each OBJ vertex back to axis units with fromAxis to
 * check it lies on z = x^2 - y^2, and compares the counts with the scene's quad geometry. The 2D
 * test calls OBJWriter directly and expects only line elements. The image test counts non-black
 * pixels in the saved PNG.
 */
package soltevan.grapher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import soltevan.grapher.GrapherFixture;
import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.Sheet;

public class OBJWriterTest {

	@Test
	public void exportsTheSurfaceOnItsEquation() throws Exception {
		Graph graph = GrapherFixture.draw(1, "x^2-y^2");
		// the drawn surface, read while out of the scene
		BranchGroup root = graph.getRoot();
		Sheet sheet = graph.getSheet();
		root.detach();
		IndexedQuadArray surface = (IndexedQuadArray) ((Shape3D) ((Switch) root.getChild(0)).getChild(0)).getGeometry();
		// Putting the graph back under the sheet's root before export keeps the surface in the
		// scene that is written out.
		sheet.getRoot().addChild(root);

		File file = new File(Files.createTempDirectory("obj").toFile(), "surface.obj");
		// invokeLater is used because saveModel waits in the chooser until it closes; calling it
		// with invokeAndWait would block this thread before it could find the chooser.
		SwingUtilities.invokeLater(Sheet::saveModel);// File > Export As 3D Model...
		JFileChooser chooser = null;
		// Polls for at most 200 × 50 ms, about 10 seconds; if no chooser appears, chooser stays
		// null and the call on c below fails.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				// A showing dialog whose first content component is a JFileChooser is the save
				// dialog that the chooser builds.
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(file);
			// Approving on the event thread closes the chooser and lets saveModel write the file;
			// idle then waits for the write to finish.
			c.approveSelection();
		});
		GrapherFixture.idle();

		List<String> lines = Files.readAllLines(file.toPath());
		AxisAttributes axis = sheet.getAxis().getAxisAttributes();
		int vertices = 0, normals = 0, faces = 0;
		for (String line : lines) {
			String[] s = line.split(" ");
			if (s[0].equals("v")) {
				// Vertices are written in scene units centred on the axis, so each one is
				// converted back before checking it against the equation.
				double x = fromAxis(axis, 0, s[1]), y = fromAxis(axis, 1, s[2]), z = fromAxis(axis, 2, s[3]);
				assertEquals(x * x - y * y, z, 1e-3);
				vertices++;
			} else if (s[0].equals("vn")) {
				normals++;
			} else if (s[0].equals("f")) {
				// Each face is "f" plus four vertex//normal entries, one quad of the surface.
				assertEquals(5, s.length);
				assertTrue(s[1].matches("\\d+//\\d+"));
				faces++;
			}
		}
		assertEquals(surface.getVertexCount(), vertices);
		assertEquals(vertices, normals);
		// The surface is indexed in groups of four, so its valid index count divided by 4 is the
		// number of faces.
		assertEquals(surface.getValidIndexCount() / 4, faces);
		assertTrue(faces > 1000);
		// its colour beside it
		assertTrue(lines.contains("mtllib surface.mtl"));
		assertTrue(new String(Files.readAllBytes(new File(file.getParentFile(), "surface.mtl").toPath())).contains("Kd "));
	}

	@Test
	public void exportsA2DCurveAsLines() throws Exception {
		Graph graph = GrapherFixture.draw(0, "x^2");
		File file = new File(Files.createTempDirectory("obj").toFile(), "curve.obj");
		Sheet sheet = graph.getSheet();
		SwingUtilities.invokeAndWait(() -> {
			// With the axis root removed, only graph nodes are written; the finally block puts it
			// back even if writing fails.
			sheet.getRoot().removeChild(sheet.getAxis().getRoot()); // as File > Export As 3D Model... does
			try {
				OBJWriter writer = new OBJWriter(file);
				writer.writeNode(sheet.getRoot());
				writer.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} finally {
				sheet.getRoot().addChild(sheet.getAxis().getRoot());
			}
		});
		List<String> lines = Files.readAllLines(file.toPath());
		// its segments, each from one point to the next, not triangles or their outlines
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("l ")));
		// Every line or face element must be "l" with exactly two vertex indices.
		assertTrue(lines.stream().filter(line -> line.matches("[lf] .*")).allMatch(line -> line.matches("l \\d+ \\d+")));
	}

	@Test
	public void exportsAnImageThatShowsTheGraph() throws Exception {
		GrapherFixture.draw(1, "x^2-y^2");
		File file = new File(Files.createTempDirectory("png").toFile(), "graph.png");
		// as a user picks the file: once the drawing's renderer is done and stopped
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("GC3 Limited Renderer")) t.join();
		Sheet.saveImage(file);// File > Export As Image..., once the file is chosen
		BufferedImage image = ImageIO.read(file);
		int coloured = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) != 0) coloured++;
		// the saddle, not only the black background
		assertTrue(coloured > image.getWidth() * image.getHeight() / 10);
	}

	private static double fromAxis(AxisAttributes axis, int i, String value) {
		// Maps a scene coordinate back to axis units: value × unit / division length + the range
		// middle. For example, with an axis from -5 to 5 (middle 0), unit 1 and division length
		// 0.5, a written 1 becomes 2.
		BigDecimal middle = axis.getFrom(i).add(axis.getTo(i)).divide(new BigDecimal(2));
		return Double.parseDouble(value) * axis.getUnit(i).doubleValue() / axis.getDivisionLength(i).doubleValue() + middle.doubleValue();
	}
}
