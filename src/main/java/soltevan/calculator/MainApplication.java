/*
 * Starts the calculator application. main first makes sure only one process runs, then sets up
 * configuration, licensing, logging, look and feel and functions, and builds the single
 * MainApplication. Its constructor creates the frame, menu bar and main panel on first use and
 * shows the window. A background thread then opens a document named in the arguments, or a temp
 * file. Later launches are passed through the single-instance listener to newActivation, which
 * opens the named file and brings the window forward.
 */
package soltevan.calculator;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.LicenseSMC;
import soltevan.calculator.util.Log;
import soltevan.calculator.util.Mac;
import soltevan.calculator.util.Util;
import soltevan.etc.oneinstance.OneInstance;
import soltevan.etc.oneinstance.OneInstanceListener;

public class MainApplication {
	/**
	 * When true, the startup thread opens nothing and leaves opening the file to the Mac
	 * open-files event.
	 */
	public static boolean isMacOpeningFile = false;

	/**
	 * Volatile so that the single-instance listener thread, which polls getInstance, sees the
	 * value assigned on the startup thread.
	 */
	protected static volatile MainApplication instance = null;

	protected JFrame jFrame = null;
	protected MenuBar menuBar = null;
	protected MainPanel mainPanel = null;

	public static MainApplication getInstance() {
		return instance;
	}

	public static void main(final String[] args) {
		try {
			System.out.println("Initiating...");

			// Runs before any configuration is loaded; a second process exits here with status 0.
			checkSingleInstance(MainApplication.class, args);

			Config.init();
			LicenseSMC.init();
			Log.init();

			System.out.println(License.productName() + " " + License.version());

			Log.printJavaProperties();

			// A look-and-feel failure is only printed and startup continues.
			try {
				Util.applyLookAndFeel();
			} catch (Exception e) {
				e.printStackTrace();
			}

			License.initLicense();
			FunctionManager.init();

			// Assigned only after the constructor returns, so a forwarded launch waits until the
			// window is fully built.
			instance = new MainApplication(args);
			getInstance().getMainPanel().getJTabbedPane().setSelectedIndex(Config.getInstance().getTabSelection());
		} catch (Throwable e) {
			Util.reportError(e);
			System.exit(1);
		}
	}

	/**
	 * The main constructor, no initiation is done in static block!
	 */
	public MainApplication(final String[] args) {
		try {
			if (License.isMacOS()) {
				// Set before getJFrame creates the frame and its menu bar, so the property is
				// already in place when they are built.
				System.setProperty("apple.laf.useScreenMenuBar", "true");
			}

			UIManager.put("TextArea.font", new Font("SansSerif", Font.PLAIN, 12));

			System.out.println("Locale = " + Util.getDefaultLocale());

			// The locale is switched before updateDecimalFormatter, so number formatting follows
			// the chosen language.
			if (!Config.getInstance().isLocalLanguage()) {
				try {
					System.out.println("Switching to English Locale");
					Locale.setDefault(Locale.ENGLISH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Util.updateDecimalFormatter();

			Config.getInstance().updateMathLibrary();

			Util.progress("Initiating User Interface...");
			getJFrame();
			Util.initGUI();

			System.out.println("Arguments:");
			for (String arg : args) {
				System.out.println(arg);
			}

			if (License.isMacOS()) {
				Mac.init();
			}

			// With "-autostart" first, the window opens minimized only on non-Mac systems when the
			// taskbar setting is 0; in every other autostart case it stays hidden.
			if (args.length != 0 && "-autostart".equals(args[0])) {
				if (!License.isMacOS() && Config.getInstance().getTaskbar() == 0) {
					getJFrame().setState(JFrame.ICONIFIED);
					getJFrame().setVisible(true);
				}
			} else {
				getJFrame().setVisible(true);
			}

			System.out.println("Initiatialization done.");
		} catch (Throwable e) {
			Util.reportError(e);
			System.exit(1);
		}

		// Second phase: the window already exists, so failures here are only printed and do not
		// stop the program.
		try {
			// Loading the file off the constructor thread lets the window appear first; if loading
			// throws, an empty new file is created instead.
			new Thread() {
				@Override
				public void run() {
					try {
						if (isMacOpeningFile) // we will open file from App OpenFiles event
						{
							return;
						}

						// In a sandboxed Web Start launch the arguments are ignored and a new file
						// is always created.
						if (License.isWebstart() && License.isSandbox()) {
							getMainPanel().newFile(true);
						} else {
							final String file = getFileFromArgs(args);
							if (file == null) {
								getMainPanel().openTempFile();
							} else {
								MainPanel.getInstance().openFile(new File(file), true);
								MainPanel.getInstance().updateTitle();
							}
						}

					} catch (Exception ex) {
						Util.reportError(ex);
						MainPanel.getInstance().newFile(true);
					}
				}
			}.start();

			if (Config.getInstance().getTaskbar() > 0) {
				try {
					Util.processTaskbarIcon();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Util.addShutdownThread();
			Util.analyticsInit();
			System.out.println("Initiatialization phase 2 done.");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method initializes jFrame
	 * 
	 * @return javax.swing.JFrame
	 */
	protected JFrame getJFrame() {
		if (jFrame == null) {
			jFrame = new JFrame();
			Util.setDialogOwner(jFrame);
			// Closing the window neither hides nor disposes it by itself.
			jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			jFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/soltevan/calculator/icons/main.gif")));
			jFrame.setContentPane(getMainPanel());
			// getMenuBar calls getJFrame again, but jFrame is already assigned above, so this does
			// not recurse.
			jFrame.setJMenuBar(getMenuBar());
			// The menu sends the chosen look and feel as an Integer; it is saved to config,
			// applied, and the frame's component tree is refreshed.
			getMenuBar().addPropertyChangeListener("LookAndFeel", new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent ev) {
					Config.getInstance().setLookAndFeel((Integer) ev.getNewValue());
					Util.applyLookAndFeel();
					SwingUtilities.updateComponentTreeUI(jFrame);
				}
			});
			jFrame.setTitle(License.productName());
		}

		return jFrame;
	}

	/**
	 * This method initializes mainPanel
	 * 
	 * @return soltevan.calculator.MainPanel
	 */
	protected MainPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = MainPanel.getInstance();

			// Keeps the frame's always-on-top state and the saved setting in step with the toggle
			// button.
			mainPanel.getOnTopToggleButton().addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent ev) {
					final boolean alwaysOnTop = ev.getStateChange() == ItemEvent.SELECTED;
					jFrame.setAlwaysOnTop(alwaysOnTop);
					Config.getInstance().setAlwaysOnTop(alwaysOnTop);
				}
			});
		}
		return mainPanel;
	}

	public void showPreferences() {
		// Uses the mainPanel field directly, so getMainPanel must have run first.
		mainPanel.showDialog(3);
	}

	/**
	 * This method initializes menuBar
	 * 
	 * @return soltevan.calculator.gui.MenuBar
	 */
	public MenuBar getMenuBar() {
		if (menuBar == null) {
			menuBar = new MenuBar(getJFrame(), getMainPanel());
		}
		return menuBar;
	}

	/**
	 * ["a.txt"] gives "a.txt", ["-open","a.txt"] gives "a.txt", and ["-autostart"] or an empty
	 * array gives null.
	 */
	private String getFileFromArgs(final String[] args) {
		if (args == null) {
			return null;
		}
		if (args.length > 0 && !args[0].startsWith("-")) {
			return args[0];
		} else if (args.length > 1 && args[0].startsWith("-open")) {
			return args[1];
		}
		return null;
	}

	protected static void checkSingleInstance(final Class<?> c, final String[] args) {
		System.out.println("Checking single instance...");
		final OneInstance oneInstance = OneInstance.getInstance();
		oneInstance.addListener(new OneInstanceListener() {
			@Override
			public boolean newInstanceCreated(final File binFile, final String[] args) {
				System.out.println("SingleInstance.open()");
				// a start still under way takes the arguments once it is up
				while (MainApplication.getInstance() == null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// If the thread is interrupted while waiting, the activation is dropped.
						return false;
					}
				}
				MainApplication.getInstance().newActivation(args);
				return false;
			}
		});

		// The listener is added before registering. If register fails because another process is
		// already registered, this process exits.
		if (!oneInstance.register(c, args)) {
			System.out.println("Already running...exit");
			System.exit(0);
		}
	}

	// called by OneInstance dispatcher
	public void newActivation(final String[] args) {
		System.out.println("newActivation()");
		for (final String arg : args) {
			System.out.println(arg);
		}

		// The file is opened, retitled and fully recalculated. Opening errors are shown in a
		// dialog, and the window is brought forward in every case.
		final String fileStr = getFileFromArgs(args);
		if (fileStr != null) {
			try {
				mainPanel.openFile(new File(fileStr), true);
				MainPanel.getInstance().updateTitle();
				mainPanel.calculateAll(true, false, false);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(Util.getDialogOwner(), Util.getMessage(e), "Opening Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		showAndBringToFront();
	}

	public void showAndBringToFront() {
		System.out.println("showAndBringToFront");

		if (!getJFrame().isVisible()) {
			getJFrame().setVisible(true);
		}
		// A minimized window is only restored; otherwise it is raised through the Mac helper, or
		// through toFront run later on the event thread.
		if (getJFrame().getState() == JFrame.ICONIFIED) {
			getJFrame().setState(JFrame.NORMAL);
		} else {
			if (License.isMacOS()) {
				Mac.bringToFront();
			} else {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						getJFrame().toFront();
					}
				});
			}
		}
	}
}
