/*
 * Shows a modal dialog with a read-only error log and optional email and question fields, and
 * posts them to a form endpoint when OK is pressed. OK disables itself and calls submit. submit
 * builds an email, subject and body map, starts a thread that slowly advances the progress bar,
 * and starts a second thread that calls submitForm. submitForm URL-encodes the map as a form body,
 * POSTs it and returns the trimmed reply. A reply with the success marker fills the bar and closes
 * the dialog; any other reply or exception stops the progress thread, shows an error and
 * re-enables OK so the user can retry.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

public class ErrorLogDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField emailTextField;
	private JTextArea errorLogTextArea;
	private JTextArea commentsTextArea;
	private JProgressBar progressBar;
	/**
	 * Kept as a field so both the click listener and the sending thread can disable and re-enable
	 * it.
	 */
	private JButton okButton;

	/**
	 * Create the dialog.
	 */
	public ErrorLogDialog(String errLog)
	{
		// Modal, so the owner frame is blocked while the log is being sent.
		super(Util.getDialogOwnerAsJFrame(), true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Send Error Log");
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_contentPanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		// Column 1 takes all extra width; rows 0 and 2, holding the log and question areas, share
		// the extra height.
		gbl_contentPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblErrorLog = new JLabel("Error Log:");
			GridBagConstraints gbc_lblErrorLog = new GridBagConstraints();
			gbc_lblErrorLog.anchor = GridBagConstraints.NORTHEAST;
			gbc_lblErrorLog.insets = new Insets(0, 0, 5, 5);
			gbc_lblErrorLog.gridx = 0;
			gbc_lblErrorLog.gridy = 0;
			contentPanel.add(lblErrorLog, gbc_lblErrorLog);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 1;
			gbc_scrollPane.gridy = 0;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				errorLogTextArea = new JTextArea(errLog);
				errorLogTextArea.setEditable(false);
				// Disabled as well as non-editable, so the user can neither change nor focus it,
				// but submit still reads its text with getText.
				errorLogTextArea.setEnabled(false);
				scrollPane.setViewportView(errorLogTextArea);
			}
		}
		{
			JLabel lblEmail = new JLabel("Email [if help needed]:");
			GridBagConstraints gbc_lblEmail = new GridBagConstraints();
			gbc_lblEmail.anchor = GridBagConstraints.EAST;
			gbc_lblEmail.insets = new Insets(0, 0, 5, 5);
			gbc_lblEmail.gridx = 0;
			gbc_lblEmail.gridy = 1;
			contentPanel.add(lblEmail, gbc_lblEmail);
		}
		{
			emailTextField = new JTextField();
			GridBagConstraints gbc_textField = new GridBagConstraints();
			gbc_textField.insets = new Insets(0, 0, 5, 0);
			gbc_textField.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField.gridx = 1;
			gbc_textField.gridy = 1;
			contentPanel.add(emailTextField, gbc_textField);
			emailTextField.setColumns(10);
		}
		{
			JLabel lblQuestion = new JLabel("Question [Optional]:");
			GridBagConstraints gbc_lblQuestion = new GridBagConstraints();
			gbc_lblQuestion.anchor = GridBagConstraints.NORTHEAST;
			gbc_lblQuestion.insets = new Insets(0, 0, 5, 5);
			gbc_lblQuestion.gridx = 0;
			gbc_lblQuestion.gridy = 2;
			contentPanel.add(lblQuestion, gbc_lblQuestion);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 1;
			gbc_scrollPane.gridy = 2;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				commentsTextArea = new JTextArea();
				scrollPane.setViewportView(commentsTextArea);
			}
		}
		progressBar = new JProgressBar();
		// Needed for the setString status messages in submit to be drawn on the bar.
		progressBar.setStringPainted(true);
		GridBagConstraints gbc_progressBar = new GridBagConstraints();
		gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
		// Spans both grid columns so the bar runs under the labels and the fields.
		gbc_progressBar.gridwidth = 2;
		gbc_progressBar.insets = new Insets(0, 0, 0, 5);
		gbc_progressBar.gridx = 0;
		gbc_progressBar.gridy = 3;
		contentPanel.add(progressBar, gbc_progressBar);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Disabled before sending so a second click cannot start a parallel send;
						// only the failure paths turn it back on.
						okButton.setEnabled(false);
						submit();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Makes Enter trigger the send.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		setLocationRelativeTo(Util.getDialogOwner());
	}

	protected JTextArea getErrorLogTextArea()
	{
		return errorLogTextArea;
	}

	protected JTextField getEmailTextField()
	{
		return emailTextField;
	}

	protected JTextArea getCommentsTextArea()
	{
		return commentsTextArea;
	}

	protected JProgressBar getProgressBar()
	{
		return progressBar;
	}

	public void submit()
	{
		getProgressBar().setString("Sending Error Log...");
		// Shows simulated progress: one percent every 100 ms, stopping at 95 or when stop is set,
		// so from 0 it reaches 95 after about 9.5 seconds; only the success path sets 100.
		class ProgressThread extends Thread
		{
			/**
			 * Volatile so the write from the sending thread is seen by this thread's loop.
			 */
			volatile boolean stop;

			public void run()
			{
				while (!stop && getProgressBar().getValue() < 95)
				{
					getProgressBar().setValue(getProgressBar().getValue() + 1);
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		final ProgressThread progressThread = new ProgressThread();
		progressThread.start();
		final Map<String, String> data = new HashMap<String, String>();
		data.put("email", getEmailTextField().getText().trim());
		data.put("subject", License.productName() + " Error");
		String comments = getCommentsTextArea().getText().trim();
		// Headings are added only when there are comments; otherwise comments stays empty and the
		// body is just the log.
		if (!comments.isEmpty())
			comments = "Comments:\n\n" + comments + "\n\nError Log:\n\n";
		String errorLog = getErrorLogTextArea().getText().trim();
		// The header is everything up to the marker plus one more character, clamped to the log
		// length; with no marker it is empty.
		int idx = errorLog.indexOf("Initiatialization done.");
		String errorLogHeader;
		if (idx == -1)
			errorLogHeader = "";
		else
			errorLogHeader = errorLog.substring(0, Math.min(idx + "Initiatialization done.".length() + 1, errorLog.length()));
		// Keep the header and as much of the log's tail as fits in the body limit
		int max = 10240 - errorLogHeader.length() - comments.length();
		// Example: log 30000 chars, header 500, comments 200 gives max 9540; the tail starts at
		// max(500, 20460) and the body totals 10240. A 3000-char log starts at 500, so the header
		// is not repeated. If max is 0 or less, only the header is sent, and with no marker no log
		// at all.
		if (max > 0)
			errorLogHeader += errorLog.substring(Math.max(errorLogHeader.length(), errorLog.length() - max));
		data.put("body", comments + errorLogHeader);
		new Thread()
		{
			public void run()
			{
				try
				{
					// The errorlog.url system property overrides the default endpoint.
					String reply = submitForm(System.getProperty("errorlog.url", "http://www.calcvendor.example/scripts/formmail/formmail.asp"), data);
					// Success is judged only by the marker text appearing somewhere in the reply.
					if (reply.indexOf("soltevan success.") == -1)
					{
						getProgressBar().setString("Failed!");
						progressThread.stop = true;
						// An HTML page means the request reached a server but not the form script,
						// so the raw page is replaced by a short message.
						if (reply.startsWith("<html"))
							reply = "Could not establish internet connection to server!";
						JOptionPane.showMessageDialog(ErrorLogDialog.this, "The following error occured when sending log:\n\n" + reply + "\n\nPlease email this problem to support@calcvendor.example", "Error",
								JOptionPane.ERROR_MESSAGE);
						// Resets the bar and OK so the user can try again.
						getProgressBar().setString("");
						getProgressBar().setValue(0);
						okButton.setEnabled(true);
					}
					else
					{
						getProgressBar().setValue(100);
						getProgressBar().setString("Successfull");
						try
						{
							// Leaves the success message visible for a second before the dialog
							// closes.
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						dispose();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					progressThread.stop = true;
					JOptionPane.showMessageDialog(ErrorLogDialog.this, "The following error occured when sending log:\n\n" + e.toString() + "\n\nPlease email this problem to support@calcvendor.example", "Error",
							JOptionPane.ERROR_MESSAGE);
					getProgressBar().setString("");
					getProgressBar().setValue(0);
					okButton.setEnabled(true);
				}
			}
		}.start();
	}

	/**
	 * Sends data as an application/x-www-form-urlencoded POST and returns the reply with its line
	 * breaks removed and trimmed.
	 */
	public String submitForm(String urlString, Map<String, String> data) throws Exception
	{
		HttpURLConnection httpConnection = (HttpURLConnection) new URL(urlString).openConnection();

		httpConnection.setRequestMethod("POST");
		httpConnection.setDoOutput(true);
		httpConnection.setDoInput(true);

		DataOutputStream out = new DataOutputStream(httpConnection.getOutputStream());

		String content = "";
		int idx = 0;
		// idx only puts an ampersand between pairs; pair order follows HashMap iteration and is
		// not fixed. Keys are written as they are; only values are encoded.
		for (Object key : data.keySet())
		{
			if (idx != 0)
				content += "&";
			// For example an email of "a b" becomes email=a+b.
			content += key + "=" + URLEncoder.encode(data.get(key), "UTF-8");
			++idx;
		}

		try
		{
			// writeBytes keeps only the low byte of each char; the content is URL-encoded, so
			// every char is ASCII and nothing is lost.
			out.writeBytes(content);
			out.flush();
		}
		finally
		{
			out.close();
		}

		// Read the form's response.
		BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
		String response = "";
		String line = "";
		try
		{
			// Lines are joined with no separator.
			while ((line = in.readLine()) != null)
				response += line;
		}
		finally
		{
			in.close();
		}

		System.out.println("Error Log Server Reply: " + response.trim());
		return response.trim();
	}
}
