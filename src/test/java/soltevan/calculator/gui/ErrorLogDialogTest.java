/*
 * Sends an error log through the error log dialog to a local form-mail HTTP server and checks both
 * the success and the failure path. The dialog is built with a fixed three-line log, and the email
 * and comments are typed in and submitted on the event thread. The test then polls the progress
 * bar text until it reads the success string and checks the posted email and body fields. It stops
 * the server and submits again, then expects a dialog titled Error whose message reports a
 * ConnectException. The dialog posts to the URL in the errorlog.url system property, which points
 * at the server's port.
 */
package soltevan.calculator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ErrorLogDialogTest {

	/**
	 * Builds, fills and submits the dialog inside invokeAndWait so every Swing call runs on the
	 * event thread. The one-element array carries the dialog out of the lambda, and callers poll
	 * for the outcome after this returns.
	 */
	private static ErrorLogDialog send(String email, String comments) throws Exception {
		ErrorLogDialog[] dialog = new ErrorLogDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ErrorLogDialog("Initiating...\nInitiatialization done.\nError: boom");
			dialog[0].getEmailTextField().setText(email);
			dialog[0].getCommentsTextArea().setText(comments);
			dialog[0].submit();
		});
		return dialog[0];
	}

	@Test
	public void postsTheLogToTheFormMailAndReportsAFailedSend() throws Exception {
		// Port 0 lets the system pick a free port, and the real one is read back from the server's
		// address to build the URL.
		HttpServer server = FormMail.start(0);
		System.setProperty("errorlog.url", "http://localhost:" + server.getAddress().getPort() + "/");
		ErrorLogDialog dialog = send("user@mail.example", "It broke.");
		// Polls up to 100 times at 50 ms, about 5 seconds; if the success text never comes, the
		// assert below reports the last text shown.
		for (int i = 0; i < 100 && !"Successfull".equals(dialog.getProgressBar().getString()); i++)
			Thread.sleep(50);
		assertEquals("Successfull", dialog.getProgressBar().getString());
		// The first form the server received must carry the typed email, and its body must start
		// with the comments followed by the full log under fixed headings.
		Map<String, String> form = FormMail.received.get(0);
		assertEquals("user@mail.example", form.get("email"));
		assertTrue(form.get("body"), form.get("body").startsWith("Comments:\n\nIt broke.\n\nError Log:\n\nInitiating...\nInitiatialization done.\nError: boom"));

		// With the server stopped nothing listens on the port, so the second send with empty
		// fields fails to connect and the dialog's error path runs.
		server.stop(0);
		send("", "");
		JDialog error = null;
		// Looks over all showing windows every 50 ms for a JDialog titled Error; if none appears
		// within 100 tries, error stays null and the cast below throws.
		for (int i = 0; i < 100 && error == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Error".equals(((JDialog) w).getTitle()))
					error = (JDialog) w;
		}
		// The option pane is the content pane's first child, and its message is a String that
		// starts with a fixed sentence followed by the exception text.
		String message = (String) ((JOptionPane) error.getContentPane().getComponent(0)).getMessage();
		assertTrue(message, message.startsWith("The following error occured when sending log:\n\njava.net.ConnectException"));
		error.dispose();
	}
}
