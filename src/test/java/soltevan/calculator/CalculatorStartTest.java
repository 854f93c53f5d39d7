/*
 * End-to-end tests on the one calculator that CalculatorFixture starts for the whole run:
 * computing a typed line, taking over a file named in a second start's arguments, opening a file
 * through File > Open, and a failed save that shows an error and then offers another file. Modal
 * dialogs are opened with invokeLater, found by polling the open windows, and driven on the event
 * thread.
 */
package soltevan.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import soltevan.etc.oneinstance.OneInstance;

public class CalculatorStartTest {

	@Test
	public void startsAndComputesATypedLine() throws Exception {
		MainPanel main = CalculatorFixture.start();
		assertTrue(MainApplication.getInstance().getJFrame().isVisible());
		// Ten decimals are shown for 10/3.
		assertEquals("3.3333333333", CalculatorFixture.type("10/3"));
		// The same result also heads the main result area.
		assertTrue(main.getResultTextArea().getText().startsWith("3.3333333333"));
	}

	@Test
	public void secondStartHandsOverAComputedFile() throws Exception {
		MainPanel main = CalculatorFixture.start();
		File sheet = new File(System.getProperty("java.io.tmpdir"), "handed over.smc");
		Files.write(sheet.toPath(), "2+3\n".getBytes("UTF8"));
		// a second start's arguments, sent to the running one
		assertFalse(OneInstance.getInstance().register(MainApplication.class, new String[] { sheet.getPath() }));
		CalculatorFixture.idle();
		// The handed-over "2+3" ends up in the first line and is computed.
		assertEquals("5", CalculatorFixture.result(main.getEqContainer().getEqPanels().get(0)));
	}

	/** The dialog that shows next, other than the one given. */
	private static JDialog dialog(JDialog other) throws Exception {
		// Polls up to 200 times, 25 ms apart, and returns null if no dialog appears; a caller that
		// then dereferences it fails the test.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && w != other)
					return (JDialog) w;
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void fileOpenLoadsTheChosenFile() throws Exception {
		MainPanel main = CalculatorFixture.start();
		File sheet = new File(System.getProperty("java.io.tmpdir"), "opened.smc");
		Files.write(sheet.toPath(), "6*7\n".getBytes("UTF8"));
		// invokeLater, because openFile blocks in the modal chooser, so invokeAndWait would never
		// return.
		SwingUtilities.invokeLater(main::openFile); // File > Open
		JFileChooser chooser = (JFileChooser) dialog(null).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(sheet);
			chooser.approveSelection();
		});
		// Waits until the file's line shows up before waiting for the computation.
		for (int i = 0; i < 200 && !"6*7".equals(main.getEqContainer().getEqPanels().get(0).getEqTextField().getText()); i++)
			Thread.sleep(25);
		CalculatorFixture.idle();
		assertEquals("42", CalculatorFixture.result(main.getEqContainer().getEqPanels().get(0)));
	}

	@Test
	public void aSaveThatFailsOffersAnotherFile() throws Exception {
		MainPanel main = CalculatorFixture.start();
		File dir = Files.createTempDirectory("gone").toFile();
		File sheet = new File(dir, "sheet.smc");
		Files.write(sheet.toPath(), "1+1\n".getBytes("UTF8"));
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Opened on the event thread, with the checked exception wrapped so it can leave
				// the lambda.
				main.openFile(sheet, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// the file's folder is gone: File > Save cannot write it
		sheet.delete();
		dir.delete();
		// Again invokeLater, because the error message is a modal dialog.
		SwingUtilities.invokeLater(() -> main.saveFile(false));
		JDialog error = dialog(null);
		assertEquals("Saving Error", error.getTitle());
		// Setting the option pane's value closes the error dialog as pressing OK would.
		SwingUtilities.invokeAndWait(() -> ((JOptionPane) error.getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
		// Leaves out the error dialog in case it is still showing.
		JDialog next = dialog(error);
		assertTrue(next.getTitle(), next.getContentPane().getComponent(0) instanceof JFileChooser);
		// Cancels the chooser so that no dialog is left open for later tests.
		SwingUtilities.invokeAndWait(() -> ((JFileChooser) next.getContentPane().getComponent(0)).cancelSelection());
	}
}
