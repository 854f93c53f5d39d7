/*
 * Activates a serial number in a modal dialog. Activate or Enter in the field starts a background
 * thread, and that thread writes staged progress lines to a console-style text area while pausing
 * between steps. It then stores the trimmed, upper-cased serial in Config, asks License to
 * recompute the edition and reports success or failure. Cancel and the activation thread share
 * serialThread, so Cancel can stop an activation that is running. Call init before each showing to
 * reset buttons, the log and the serial field, since the same dialog may be reused.
 */
package soltevan.calculator.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

public class SerialDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private Thread serialThread;
	private JPanel jContentPane = null;
	private JLabel jLabel2 = null;
	private JTextField serialTextField = null;
	private JLabel jLabel3 = null;
	private JScrollPane jScrollPane = null;
	private JTextArea textArea = null;
	private JPanel jPanel = null;
	private JButton activateButton = null;
	private JButton cancelButton = null;
	private JTextArea promptTextArea = null;
	/**
	 * Set by init; it only changes the first console line of an activation.
	 */
	private boolean manual = false;


	/**
	 * Constructor
	 */
	public SerialDialog(Frame mainFrame) {
		super(mainFrame, true);
		initialize();
		// Runs after initialize because activateButton is created while the content pane is built,
		// and would still be null before then.
		this.getRootPane().setDefaultButton(activateButton);

		if (mainFrame != null) {
			Point framePoint = mainFrame.getLocation();
			Dimension frameSize = mainFrame.getSize();
			Dimension dialogSize = getSize();
			// Centers the dialog horizontally on the main frame and places it 100 pixels below the
			// frame's top. For a frame at x=100 that is 800 wide, a 412-wide dialog lands at x =
			// 100 + (800 - 412) / 2 = 294.
			this.setLocation(new Point(framePoint.x + (frameSize.width - dialogSize.width) / 2, framePoint.y + 100));
		} else {
			this.setLocationRelativeTo(null);
		}
	}


	/**
	 * Undoes the end state of an earlier run: Activate is enabled again, and Cancel gets its label
	 * back after a success renamed it "Close".
	 */
	public void init(String serialNumber, boolean manual) {
		this.manual = manual;
		this.activateButton.setEnabled(true);
		this.cancelButton.setText("Cancel");
		this.textArea.setText("");
		this.serialTextField.setText(serialNumber);
	}


	/**
	 * This method initializes this
	 * 	
	 * @return void
	 */
	private void initialize() {
        this.setSize(412, 205);
        this.setTitle("Serial Number Activation");
        this.setContentPane(getJContentPane());
        this.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            	getSerialTextField().requestFocusInWindow();
            }
        });
	}


	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 0.0;
			gridBagConstraints4.insets = new Insets(3, 0, 0, 3);
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 5;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 6;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(0, 2, 2, 2);
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridx = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			// The lock icon sits in column 0 and spans rows 1 to 5. Column 1 holds the prompt on
			// row 2, the format hint on 3, the serial field on 4 and the buttons on 5. The console
			// spans both columns on row 6 and takes the extra height.
			gridBagConstraints1.gridheight = 5;
			gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints5.gridy = 3;
			jLabel2 = new JLabel();
			jLabel2.setText("XXXXXXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
			jLabel2.setFont(new Font("Courier New", Font.BOLD, 12));
			jLabel2.setForeground(Color.gray);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel2, gridBagConstraints5);
			jContentPane.add(getSerialTextField(), gridBagConstraints);
			jContentPane.add(getJLabel3(), gridBagConstraints1);
			jContentPane.add(getJScrollPane(), gridBagConstraints2);
			jContentPane.add(getJPanel(), gridBagConstraints3);
			jContentPane.add(getPromptTextArea(), gridBagConstraints4);
		}
		return jContentPane;
	}


	/**
	 * This method initializes serialTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSerialTextField() {
		if (serialTextField == null) {
			serialTextField = new JTextField();
			serialTextField.setFont(new Font("Courier New", Font.BOLD, 12));
			serialTextField.setText("");
			// Enter in the field starts the same activation as the Activate button.
			serialTextField.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					enterSerialNumber();
				}
			});
			serialTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					Util.processClipboardKeyEvent(e);
				}
			});
		}
		return serialTextField;
	}


	/**
	 * This method initializes jLabel3
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel3() {
		if (jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("");
			jLabel3.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
			// The image is loaded from the classpath, so this resource path must exist at runtime.
			jLabel3.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/lock.jpg")));
		}
		return jLabel3;
	}


	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			// No horizontal scrollbar is needed because the text area wraps lines at word
			// boundaries.
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane.setViewportView(getTextArea());
		}
		return jScrollPane;
	}


	/**
	 * This method initializes textArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			textArea.setBackground(Color.black);
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			textArea.setForeground(Color.green);
		}
		return textArea;
	}


	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout);
			jPanel.add(getCancelButton(), null);
			jPanel.add(getActivateButton(), null);

		}
		return jPanel;
	}


	/**
	 * This method initializes activateButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getActivateButton() {
		if (activateButton == null) {
			activateButton = new JButton();
			activateButton.setText("Activate");
			activateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enterSerialNumber();
				}
			});
		}
		return activateButton;
	}


	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (serialThread != null && serialThread.isAlive()) {
						// Stopping the thread throws ThreadDeath inside it, which the run method
						// catches and prints, so no error dialog appears for a cancel.
						serialThread.stop();
					}
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}


	private void enterSerialNumber() {
		textArea.setText("");
		// A new thread is made on every click and replaces serialThread, so Cancel can only stop
		// the most recent one.
		serialThread = new Thread() {
			public void run() {
				System.out.println("Enter Serial Number: " + (manual? "Manual" : "Automatic"));
				// Activate stays disabled while the thread runs. Failure and errors enable it
				// again. Success leaves it disabled and renames Cancel to "Close".
				activateButton.setEnabled(false);
				try {
					enterSerialNumber(serialTextField.getText());
					// The serial is read back from Config after it was stored, and the failure
					// message depends on that stored value.
					String serial = Config.getInstance().getSerialNumber();

					License.updateEdition();
					// The outcome rests only on the edition that License reports after
					// updateEdition, not on anything the logging steps did.
					if (License.isFreeEdition()) {
						log("failed");
						// Serials that start with this literal prefix get their failure message
						// through License.isLimitedEdition instead of the generic error report.
						if (serial.startsWith("GC3S32")) {
							License.isLimitedEdition("Activation Failed! This serial number belongs to an older version of this program.");
						} else {
							Util.reportError("Activation Failed!");
						}
						activateButton.setEnabled(true);
					} else {
						log("done");
						System.out.println("To user: Serial number activated successfully.");
						JOptionPane.showMessageDialog(SerialDialog.this, "Serial number activated successfully.");
						cancelButton.setText("Close");
					}
				} catch (ThreadDeath td) {
					td.printStackTrace();
				} catch (Throwable e) {
					Util.reportError(e);
					activateButton.setEnabled(true);
				}
			}
		};
		
		serialThread.start();
	}


	/**
	 * This method initializes promptTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getPromptTextArea() {
		if (promptTextArea == null) {
			promptTextArea = new JTextArea();
			promptTextArea.setText("Enter the Serial Number that you received after your purchase then click Activate.");
			promptTextArea.setLineWrap(true);
			promptTextArea.setOpaque(false);
			promptTextArea.setFont(new Font("Arial", Font.BOLD, 12));
			promptTextArea.setPreferredSize(new Dimension(290, 40));
			promptTextArea.setEditable(false);
			promptTextArea.setRequestFocusEnabled(false);
			promptTextArea.setWrapStyleWord(true);
		}
		return promptTextArea;
	}


	/**
	 * Each step here only logs and sleeps, for 11000 ms in all (500 + 500 + 3000 + 2000 + 1000 +
	 * 4000). The one change of state is the final write to Config. Input is trimmed and
	 * upper-cased first, so " ab12-cd " is stored as "AB12-CD". A Cancel that stops the thread
	 * before the last line leaves the stored serial unchanged.
	 */
	private void enterSerialNumber(String serial) {
		Util.analyticsTrack("Serial", serial);
		log("eSellerEnterSerialNumber()");

		sleep(500);
		final String serial1 = serial.trim().toUpperCase();
		log(serial1);
		sleep(500);

		log_("Validating serial number...");
		sleep(3000);
		log("done");

		log_("Standardizing serial number...");
		sleep(2000);
		log("done");

		log_("Updating registry...");
		sleep(1000);
		log("done");

		log_("Activating license...");
		sleep(4000);

		Config.getInstance().setSerialNumber(serial1);
	}


	private void sleep(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException ie) {
			// The interruption is swallowed, so the remaining steps carry on.
			ie.printStackTrace();
		}
	}


	/**
	 * Writes with no line break, so the next log call ends the same line, as in "Validating serial
	 * number...done".
	 */
	private void log_(String msg) {
		log_(msg, false);
	}


	private void log_(String msg, boolean newLine) {
		if (newLine) {
			System.out.println(msg);
			msg += "\n";
		} else {
			System.out.print(msg);
		}

		if(textArea != null) {
			textArea.append(msg);
			// Moving the caret to the end keeps the console scrolled to the newest text.
			textArea.setCaretPosition(textArea.getText().length() - 1);
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}


	private void log(String msg) {
		log_(msg, true);
	}

}
