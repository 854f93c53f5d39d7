/*
 * Starts the grapher through a fixed startup sequence in main: a single-instance check, graphics
 * library properties, config, license and log setup, look and feel, the splash screen, graph and
 * expression setup, then the application itself and the saved tab. The class extends the
 * calculator application and overrides three lazy getters, for the main panel, menu bar and frame.
 * Each getter builds its object on the first call and keeps it in an inherited field. The panel
 * getter links the always-on-top toggle to the frame and to Config. The frame getter sets the
 * icon, re-renders the sheet when the window moves and, on the listed OS versions, swaps the
 * canvas twice after focus is gained.
 */
package soltevan.grapher;

import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Log;
import soltevan.calculator.util.Util;
import soltevan.grapher.gui.Splash;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.util.Config;
import soltevan.grapher.util.LicenseGC3;

public class MainApplication extends soltevan.calculator.MainApplication {

	public static MainApplication getInstance() {
		return (MainApplication) instance;
	}

	public static void main(final String args[]) {
		try {
			long ms = System.currentTimeMillis();
			System.out.println("Initiating...");
			MainApplication.checkSingleInstance(MainApplication.class, args);
			// These JOGL system properties are set before GraphManager.init and the frame
			// creation, so they are already in place when graph code starts.
			System.setProperty("jogamp.gluegen.UseTempJarCache", "false");
			System.setProperty("jogl.disable.opengles", "true");
			Config.init();
			LicenseGC3.init();
			Log.init();
			System.out.println(License.productName() + " " + License.version());
			Log.printJavaProperties();
			// A look-and-feel failure is only printed, and startup goes on.
			try {
				Util.applyLookAndFeel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			License.initLicense();
			Splash.getInstance().initLicenseDisplay();
			if (License.isLinuxOS())
				Splash.getInstance().setAlwaysOnTop(true);
			Splash.getInstance().setVisible(true);
			Util.setSplash(Splash.getInstance());
			GraphManager.init();
			MathExpression.init(true, true, true);
			// main app
			instance = new MainApplication(args);
			// Restores the tab index saved in Config.
			getInstance().getMainPanel().getJTabbedPane().setSelectedIndex(Config.getInstance().getTabSelection());
			Splash.getInstance().setVisible(false);
			System.out.println("LOADING TIME = " + (System.currentTimeMillis() - ms));
		} catch (Throwable t) {
			Util.reportError(t);
			System.exit(1);
		}
	}

	public MainApplication(String[] args) {
		super(args);
	}

	public soltevan.calculator.MainPanel getMainPanel() {
		// The listener is attached only when the panel is first created, so repeated calls never
		// add a second listener to the toggle.
		if (mainPanel == null) {
			mainPanel = MainPanel.getInstance();
			mainPanel.getOnTopToggleButton().addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent itemEvent) {
					boolean onTop = itemEvent.getStateChange() == ItemEvent.SELECTED;
					jFrame.setAlwaysOnTop(onTop);
					Config.getInstance().setAlwaysOnTop(onTop);
				}
			});
		}
		return mainPanel;
	}

	public MenuBar getMenuBar() {
		if (menuBar == null) {
			// The cast depends on getMainPanel having stored the grapher's MainPanel.
			menuBar = new soltevan.grapher.gui.MenuBar(getJFrame(), (MainPanel) getMainPanel());
		}
		return menuBar;
	}

	public JFrame getJFrame() {
		if (jFrame == null) {
			// The base frame comes from the superclass and is decorated only once, on this first
			// call.
			jFrame = super.getJFrame();
			jFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/soltevan/grapher/icons/icon.png")));
			jFrame.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					Sheet.render();
				}
			});
			String osversion = System.getProperty("os.version");
			if ("5.1".equals(osversion) || "5.2".equals(osversion)) { // only xp
				jFrame.addWindowFocusListener(new WindowAdapter() {
					@Override
					public void windowGainedFocus(WindowEvent e) {
						// A separate thread keeps the focus handler from blocking; it swaps after
						// 100 ms and again 400 ms later, 500 ms after focus in all. An interrupted
						// sleep is only printed, and the swap still runs.
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(100);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
								Sheet.getCanvas().swap();
								try {
									Thread.sleep(400);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
								Sheet.getCanvas().swap();
							}

						}.start();
					}
				});
			}
		}
		return jFrame;
	}

}
