/*
 * Static helpers shared by the calculator: they format results according to Config settings, show
 * error dialogs, save and load serialized objects, set up per-OS data folders and autostart
 * entries, wire the main window and tray icon, and apply small Swing tweaks. The two DecimalFormat
 * fields are shared state that updateDecimalFormatter must refresh after the locale or precision
 * settings change, because roundCalResult formats with them as they stand. The dialog owner set by
 * setDialogOwner must be a JFrame before initGUI, the window listeners or the tray handlers run,
 * since they cast and dereference it. initGUI detaches the window, size and state listeners,
 * reapplies the stored geometry and then reattaches them. processTaskbarIcon and processStartup
 * turn Config values into a tray icon and OS startup entries.
 */
package soltevan.calculator.util;

import com.threerings.getdown.launcher.GetdownApp;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apfloat.Apcomplex;
import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;
import org.apfloat.ApfloatRuntimeException;

import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.ErrorLogDialog;
import soltevan.calculator.gui.SplashInterface;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathLib;
import soltevan.calculator.math.Num;
import com.dmurph.tracking.AnalyticsConfigData;
import com.dmurph.tracking.JGoogleAnalyticsTracker;

public class Util {
	
	public static final boolean DEBUG = false;
	public static final boolean APPSTORE = false;
	
	public static final boolean AUTO_UPDATE = true;
	
	public static final int MAX_DECIMAL_PLACES = 10000;

	public static final String MSG_REG_NAME = LicenseSMC.productName() + " Run";
	
	/**
	 * Compared against Config.getShowScientific() in roundCalResult: NEVER uses the plain
	 * formatter, ALWAYS uses the exponent formatter, and WHEN picks one by the size of the
	 * exponent.
	 */
	public static final int SCIENTIFIC_NEVER = 1;
	public static final int SCIENTIFIC_ALWAYS = 2;
	public static final int SCIENTIFIC_WHEN = 3;
	
	/**
	 * Filled in by getAppDataDir on its first call and reused afterwards; null means it has not
	 * been computed yet.
	 */
	private static String appDataDir = null;

	/**
	 * Plain formatter; the static block fixes the grouping size at 3, while updateDecimalFormatter
	 * sets grouping on or off, fraction digits and locale symbols.
	 */
	private static DecimalFormat formatter = new DecimalFormat();
	/**
	 * Exponent formatter; roundCalResult also parses its output to read the exponent, so that
	 * output must keep an 'E' followed by an integer.
	 */
	private static DecimalFormat eformatter = new DecimalFormat("0.#E0");
	/**
	 * Top-level window used as the parent for dialogs and managed by initGUI and the listeners
	 * below; several methods cast it to JFrame, so it is expected to be one.
	 */
	private static Component dialogOwner = null;
	/**
	 * Set to 26 or 22 by applyLookAndFeel, depending on the chosen look and feel and the OS.
	 */
	private static int textFieldHeight = 26;
	
	/**
	 * Optional progress target; while it is null, progress only prints.
	 */
	private static SplashInterface splash;
	
	/**
	 * Captured once when the class loads, so a later Locale.setDefault, as in resetAllSettings,
	 * does not change what getDefaultLocale returns.
	 */
	private static final Locale local = Locale.getDefault();

	static final Map<Class<? extends Number>, MathLib<? extends Number>> mathLibs = new HashMap<>(3);
    
	static {
		formatter.setGroupingSize(3);
	}
	
    //XXX: adds a shutdown thread for doing variable file save and sync.
    public static void addShutdownThread() {
    	// The hook saves the temp file first, then runs the Getdown launcher in-process and waits
    	// for UpdateStub.receivedCall for at most 60 seconds before letting the JVM finish
    	// exiting.
    	Runtime.getRuntime().addShutdownHook (new Thread() {
    		public void run () {
    			MainPanel.getInstance().saveTempFile();
    			
    			//Shutdown with Getdown.
    			{
    				// These properties are set before GetdownApp.main is called, so they are
    				// already in place when it starts.
    				System.setProperty("direct", "true"); //direct exec.
    				
    				System.setProperty("silent", "launch");
    				System.setProperty("no_log_redir", ""); //Keep the log from lost.
    				
    				// Start time for the 60000 ms limit in the wait loop below.
    				long t = System.currentTimeMillis();
    				
    				System.out.println("Updating with GetDown...");
    				GetdownApp.main(new String[] {"."}); //calls main to execute file.
    				
    				//wait for call back.
    				while (!UpdateStub.receivedCall && System.currentTimeMillis() < t + 60000) { //no more than 60 seconds..
    					Thread.yield(); //do nothing.
    				}
    				
    				System.out.println("Exit.");
    			}
    		}
    	});
    }
	
	public static void setTextFieldHeight(int textFieldHeight) {
		Util.textFieldHeight = textFieldHeight;
	}
	
	public static int getTextFieldHeight() {
		return textFieldHeight;
	}
	
	/**
	 * Rebuilds the symbols from the current default locale and applies the Config grouping and
	 * decimal-place settings to both formatters.
	 */
	public static void updateDecimalFormatter() {
		
		DecimalFormatSymbols ds = new DecimalFormatSymbols(Locale.getDefault());
		
		formatter.setDecimalFormatSymbols(ds);
		eformatter.setDecimalFormatSymbols(ds);
		
		updateDecimalFormatter(formatter);
		updateDecimalFormatter(eformatter);
	}
	
	/**
	 * With fixed decimal places the minimum and maximum fraction digits are both dp, so with dp =
	 * 3 the value 2.5 prints as 2.500; otherwise the minimum is 0 and it prints 2.5.
	 */
	private static void updateDecimalFormatter(DecimalFormat decimalFormatter) {
		decimalFormatter.setGroupingUsed(Config.getInstance().isComma());

		int dp = Config.getInstance().getDecimalPlaces();
		
		decimalFormatter.setMaximumFractionDigits(dp);
		decimalFormatter.setMinimumFractionDigits(Config.getInstance().isFixDecimalPlaces() ? dp : 0);
	}
	
	/**
	 * Null gives an empty string, and Num and Float keep their own toString. Other values are
	 * converted to the output base; a base other than 10 returns the math library's string,
	 * Apfloat values whose scale does not fit an int are handled on their own, and the rest go
	 * through the plain or exponent formatter according to the scientific setting.
	 */
	public static String roundCalResult(Number val) {
		
		if (val == null) return "";
		
		if (val instanceof Num) { //keep all data for rational number.
			return val.toString();
		}
		if (val instanceof Float) { //keep all data for float number.
			return val.toString();
		}
		
		//Fix for non-decimal output format.
		val = Evaluator.getInstance().getMath().toRadix(val, Config.getInstance().getOutputBase());
		// The conversion above runs for every remaining value; any base other than 10 returns the
		// library's string here, so DecimalFormat, which writes only base 10, is never reached for
		// it.
		if (Config.getInstance().getOutputBase() != 10) {
			return Evaluator.getInstance().getMath().toString(val);
		}

		// dp is read only after the base check, so it affects only base-10 output.
		final int dp = Config.getInstance().getDecimalPlaces();

		// Apfloat scale is a long, while BigDecimal keeps its scale in an int, so a scale outside
		// the int range is formatted through Apfloat directly instead of the BigDecimal conversion
		// below.
		if (val instanceof Apfloat && (((Apfloat)val).scale()>Integer.MAX_VALUE||((Apfloat)val).scale()<Integer.MIN_VALUE)) {
			//overflow problem.
			if (Config.getInstance().isLimitDecimalPlaces()) {
				//only round up if it is too small.
				long s = ((Apfloat)val).scale();
				
				// Scale counts the digits before the point, so a precision of s + dp keeps digits
				// down to the dp-th decimal place; for example s = 3 and dp = 2 turn 123.456 into
				// 123.46. A value with s at or below -dp is left unrounded.
				if (s > -dp)
					val = ApfloatMath.round((Apfloat)val, s + dp, RoundingMode.HALF_UP);
				// A value equal to zero returns its Apfloat string and skips the scientific
				// handling below.
				if (Apcomplex.ZERO.compareTo((Apfloat)val) == 0)
					return val.toString();
			}
			
			// toString(true) asks Apfloat for fixed-point output; if it throws, a short warning is
			// printed and the default string form is returned instead.
			if (Config.getInstance().getShowScientific() == SCIENTIFIC_NEVER) {
				try {
					return ((Apfloat)val).toString(true);
				}
				catch (ApfloatRuntimeException e) {
					Util.printStackTraceShort(e);
				}
				return val.toString();
			}
			return val.toString();
		}
		
		// The other Apfloat values pass through their string form into BigDecimal, so
		// DecimalFormat formats them at full precision.
		if (val instanceof Apfloat) {
			val = new BigDecimal(val.toString());
		}
		
		boolean basicScientific = false;
		
		switch (Config.getInstance().getShowScientific()) {
			case SCIENTIFIC_NEVER: {
				basicScientific = false;
				break;
			}
			case SCIENTIFIC_ALWAYS: {
				basicScientific = true;
				break;
			}
			case SCIENTIFIC_WHEN: {
				// Formats once in exponent form just to read the exponent: 12345 gives text ending
				// in E4, so ee = 4, and 0.0005 gives E-4, so ee = -4.
				String eres = eformatter.format(val);
				int ee = Integer.parseInt(eres.substring(eres.indexOf('E')+1));
				// Exponent form is chosen once |ee| reaches the configured limit; with a limit of
				// 10, 1e10 and 1e-10 switch, but 1e9 does not.
				basicScientific = Math.abs(ee) >= Config.getInstance().getScientificMaxE();
				
				//Exclude numbers too small for the plain decimal places.
				if (!basicScientific && ee < 0 && Math.abs(ee) > formatter.getMaximumFractionDigits()) {
					return eres;
				}
				break;
			}
		}
		
		DecimalFormat decimalFormatter = basicScientific ? eformatter : formatter;
		
		return decimalFormatter.format(val);
	}
	
	public static Component getDialogOwner() {
		return dialogOwner;
	}
	
	/**
	 * Returns null when no owner is set or the owner is not a JFrame; callers that dereference the
	 * result depend on a JFrame owner.
	 */
	public static JFrame getDialogOwnerAsJFrame() {
		if (dialogOwner instanceof JFrame)
			return (JFrame) dialogOwner;
		return null;
	}
	
	public static void setDialogOwner(Component dialogOwner) {
		Util.dialogOwner = dialogOwner;
	}

	public static void randomPopup() {
		// Truncating Math.random()*5 gives 0 to 4 with equal odds, so License.popup runs on about
		// one call in five.
		int r = (int) (Math.random()*5);
		System.out.println("r = " + r);
		if (r == 4) {
			License.popup();
		}
	}
			
	/**
	 * Throws RuntimeException unless the lowercased host of the applet's code base ends with one
	 * of three allowed domain suffixes; because only suffixes are checked, subdomains of those
	 * domains pass as well.
	 */
	public static void verifyAppletHost(Applet applet) {
		//Verify site.
		URL u = applet.getCodeBase();
		System.out.println(u);
		String host = u.getHost().toLowerCase();
		System.out.println(host);
		
		if (!host.endsWith("calc-maker.example") && !host.endsWith("calc-maker-mirror.example") && !host.endsWith("personal-site.example"))
			throw new RuntimeException("Invalid location. Please visit www.calc-maker.example and find this applet there.");
	}
	
	/**
	 * Builds the text from the cause and the message joined by ': ', and falls back to toString
	 * when the result is shorter than 5 characters; if both are null the text is empty, so
	 * toString is shown.
	 */
	public static void reportError(JApplet applet, Throwable e) {
		e.printStackTrace();

		//XXX: add to error popup for applet.
		String s = "";
		
		if (e.getCause() != null) s += e.getCause().toString();
		if (e.getMessage() != null && !s.equals("")) s += ": ";
		if (e.getMessage() != null) s += e.getMessage();
		if (s.length() < 5) s = e.toString(); //at least something is reported.
		
		JOptionPane.showMessageDialog(applet, "Loading applet failed! The error is: \n" +
				"\"" + s + "\"\n " +
				"Please use the form below to report this error message!", 
				"Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * The error log dialog opens only when OK is chosen (return value 0); Cancel or closing the
	 * dialog does nothing more.
	 */
	public static void reportError(String msg) {
		final String s = msg + "\n" +
				"Would you like to send us the error log to help you with this problem?";
		
		System.out.println("ReportError: " + s);
		
		if (0 == JOptionPane.showConfirmDialog(getDialogOwner(), s, "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE))
			sendErrorLog();
	}
	
	/**
	 * Any failure while reading the log or building the dialog is printed and shown as a plain
	 * error message rather than thrown.
	 */
	public static void sendErrorLog() {
		try {
			final String s = Log.getLogString();
			ErrorLogDialog log = new ErrorLogDialog(s);
			log.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			
			final String es = "Unable to read error log: " + e.getMessage();
			JOptionPane.showMessageDialog(getDialogOwner(), es, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Prints the trace, then goes through getMessage, so the dialog text begins with "Error: ".
	 */
	public static void reportError(Throwable e) {
		e.printStackTrace();
		reportError(getMessage(e));
	}
	
	/**
	 * Joins the cause and message the same way as the applet variant, but falls back to toString
	 * only when nothing was gathered; a cause of "java.io.IOException: x" with message "y" gives
	 * "Error: java.io.IOException: x: y".
	 */
	public static String getMessage(Throwable e) {
		String s = "";

		if (e.getCause() != null) s += e.getCause().toString();
		if (e.getMessage() != null && !s.equals("")) s += ": ";
		if (e.getMessage() != null) s += e.getMessage();
		if (s.equals("")) s = e.toString();
		return "Error: " + s;
	}

	/**
	 * Value 2, and value 0 on macOS, get 26-pixel text fields, and every other case gets 22. The
	 * height is set before UIManager is touched, so it changes even if setting the look and feel
	 * throws; that exception is only printed.
	 */
	public static void applyLookAndFeel() {
		final int f = Config.getInstance().getLookAndFeel();
		
		if (f == 2 || (License.isMacOS() && f == 0)) {
			setTextFieldHeight(26);
		}
		else {
			setTextFieldHeight(22);
		}
			
		System.out.println("Setting Look & Feel to: " + f);
		try {
			if (f == 0) { //system
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			else if (f == 1) { //cross platform
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
			else {
				// Any value other than 0 and 1 loads Quaqua by class name; its UIManager keys are
				// set only when loading succeeds, because an exception skips them.
				UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
				UIManager.put("Component.visualMargin", new Insets(2, 2, 2, 2));
				UIManager.put("ScrollBar.placeButtonsTogether", "false");
				UIManager.put("TextField.autoSelect", "false");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Enables/disables the component and all its children.
	 * @param c
	 * @param enabled
	 */
	public static void enable(Container c, boolean enabled) {
		c.setEnabled(enabled);
		// Each child that is a Container is handled recursively, depth first, and other children
		// are set directly; every JComponent is a Container, so Swing children all recurse.
		for (Component cc : c.getComponents()) {
			if (cc instanceof Container) {
				enable((Container)cc, enabled);
			} else {
				cc.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * createNewFile only makes sure the file exists; the FileOutputStream then truncates it, and
	 * the finally block closes that stream even if writeObject fails. Errors are printed and shown
	 * in a dialog and are never thrown to the caller.
	 */
	public static void saveObject(Object obj, File f) {
        try {
            System.out.println("Saving file: " + f.toString());

            f.createNewFile();

            OutputStream file = new FileOutputStream(f);
            try {
                ObjectOutputStream output = new ObjectOutputStream(file);

                output.writeObject(obj);

                output.close();
            } finally {
                file.close();
            }
        }
        catch (Exception e) {
           e.printStackTrace();
           JOptionPane.showMessageDialog(getDialogOwner(), getMessage(e), "Saving Error", JOptionPane.ERROR_MESSAGE);
        }
    }
	
	/**
	 * Computed once and cached. The base is APPDATA on Windows, Library/Preferences under the home
	 * directory on macOS, the home directory on Linux and empty elsewhere; a trailing separator is
	 * ensured, then a fixed folder and a product folder are appended, each created with mkdir if
	 * it is missing. A failed mkdir is only printed, and the path is returned anyway.
	 */
	public static String getAppDataDir() {
		if (appDataDir == null) {
			final String fs = System.getProperty("file.separator");
			
			if (License.isWinOS()) {
				appDataDir = System.getenv("APPDATA");
			}
			else if (License.isMacOS()) {
				String home = System.getProperty("user.home");

				appDataDir = home + "/Library/Preferences/";
			}
			else if (License.isLinuxOS()) {
				appDataDir = System.getProperty("user.home"); //NO default various folder in Linux.
			}
			else {
				// An empty base becomes just the separator a few steps below, so the folders end
				// up under the file-system root.
				appDataDir = "";
			}
			
			if (!appDataDir.endsWith(fs))
				appDataDir += fs;
			
			//Create Soltevan folder.
			if (License.isLinuxOS())
				appDataDir += "."; //Make it "hidden" in Linux.
			// On Linux a dot was appended just before this, so the folder name begins with a dot
			// and is hidden.
			appDataDir += "Soltevan" + fs;
			
			File f = new File(appDataDir);
			
			if (!f.exists()) {
				System.out.println("Creating dir: " + appDataDir);
				// mkdir creates a single level only, so the base directory must already exist.
				if (!f.mkdir()) {
					System.out.println("Creating dir FAILED!");
				}
			}

			//Create product folder.
			appDataDir += License.productName() + fs;
			
			f = new File(appDataDir);
			
			if (!f.exists()) {
				System.out.println("Creating dir: " + appDataDir);
				if (!f.mkdir()) {
					System.out.println("Creating dir FAILED!");
				}
			}
		}
		
		return appDataDir;
	}
	
	/**
	 * A missing file returns null instead of throwing, while read and class-resolution errors
	 * reach the caller. The finally block closes the file stream even when readObject throws.
	 */
	public static Object loadObject(File f) throws IOException, ClassNotFoundException {
		System.out.println("Loading file: " + f.toString());

		if (!f.exists()) {
			System.out.println("File does not exist!");
			return null;
		}
		
		InputStream file = new FileInputStream(f);
		try {
			ObjectInputStream input = new ObjectInputStream(file);

			Object obj = input.readObject();

			input.close();

			return obj;
		} finally {
			file.close();
		}
	}

	//XXX: fix the file chooser to be at the last directory when open the first time..
	public static File getFileChooserDir() {
		// Any exception while building the File, such as one caused by a null configured path, is
		// printed and null is returned.
		try {
			return new File(Config.getInstance().getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Acts only under look-and-feel value 2 and only with Control held; the event source must be a
	 * JTextComponent or the cast throws. Each matched key char maps to cut, copy, paste or select
	 * all, and any other char is ignored.
	 */
	public static void processClipboardKeyEvent(KeyEvent evt) {
		
		if (Config.getInstance().getLookAndFeel() != 2) //Quaqua only
			return;
		
		if (evt.isControlDown()) {
			char c = evt.getKeyChar();
			JTextComponent x = (JTextComponent) evt.getSource();
			
			if (c == 24) {
				x.cut();
			}
			else if (c == 3) {
				x.copy();
			}
			else if (c == 22) {
				x.paste();
			}
			else if (c == 1) {
				x.selectAll();
			}
		}
	}
	
	/**
	 * Every combo box gets the small size-variant property; only look-and-feel value 1 also caps
	 * the height at 20 pixels, while the width stays effectively unbounded.
	 */
	public static void adjustComboBoxSize(JComboBox<String> comboBox) {
		
		comboBox.putClientProperty("JComponent.sizeVariant", "small");
		if (Config.getInstance().getLookAndFeel() == 1) {
			comboBox.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
		}
	}

	/**
	 * Escapes only '=' and '&' so a value cannot split a form parameter, turning "a=b&c" into
	 * "a%3Db%26c"; all other characters, '%' included, pass through unchanged.
	 */
	public static String processHTMLFormParams(String s) {
		s = s.replaceAll("=", "%3D");
		s = s.replaceAll("&", "%26");
		return s;
	}
	
	/**
	 * After confirmation it resets Config, reselects the system theme menu item if the look and
	 * feel changed, forces the English locale, and then refreshes the formatters, the math
	 * library, the window layout and all results, in that order.
	 */
	public static void resetAllSettings() {
		String s = "This will reset the following options to their default values:" + "\n"
			+ "\nWindow Size \nAutoUpdateCheck \nAngleUnit \nFraction \nPrecision \nNumber of Decimal Places \nScientific Format \n\n";
		
		s += "Reset these options to default?";
		
		if (0 == JOptionPane.showConfirmDialog(getDialogOwnerAsJFrame(), s, "Reset Settings", JOptionPane.OK_CANCEL_OPTION)) {
			int lf = Config.getInstance().getLookAndFeel();
			
			Config.getInstance().resetToDefault();
			
			if (lf != Config.getInstance().getLookAndFeel()) {
				MainApplication.getInstance().getMenuBar().getSystemThemeMenuItem().setSelected(true);
			}
			
			// This must come before updateDecimalFormatter, which builds its symbols from
			// Locale.getDefault().
			Locale.setDefault(Locale.ENGLISH); // the default number format locale
			updateDecimalFormatter();
			Config.getInstance().updateMathLibrary();
			initGUI();
			MainPanel.getInstance().calculateAll(true, false, false);
		}
	}

	/**
	 * Set on every deactivation; the tray click handler treats the window as still active for 1000
	 * ms after that time.
	 */
	private static long lastWindowActiveTime = 0;

	/**
	 * Shared instance that initGUI removes and adds again around its changes.
	 */
	private static final WindowAdapter windowListener = new WindowAdapter() {
		public void windowActivated(WindowEvent arg0) {
			FunctionManager fm = FunctionManager.getInstance();
			ArrayList<EquationPanel> epanels = fm.getEqPanels();
			EquationPanel cpanel = fm.getCurrentEqPanel();
			
			// Focuses the current equation field, or the first one when none is current; nothing
			// gets focus when there are no panels.
			if (cpanel == null && !epanels.isEmpty()) {
				cpanel = epanels.get(0);
			}
			
			if (cpanel != null) {
				cpanel.getEqTextField().requestFocusInWindow();
			}
			
			//Update trial version to full version.
			if (Config.getInstance().getTrialVersion() != 0 && Config.getInstance().getTrialVersion() < License.version().toFloat())
				JOptionPane.showMessageDialog(getDialogOwner(), "Congradulation! Your calculator is updated from v" + Config.getInstance().getTrialVersion() + " to v" + License.version(), "Update", JOptionPane.INFORMATION_MESSAGE);
			// The stored version is overwritten on every activation, so the update message appears
			// once per version increase, and a stored value of 0 never shows it.
			Config.getInstance().setTrialVersion(License.version().toFloat());
		}
		
		public void windowDeactivated(WindowEvent e) {
			lastWindowActiveTime = System.currentTimeMillis();
		}
		
		/**
		 * Save or Exit..
		 */
		public void windowClosing(WindowEvent e) {
			
			// One-time setup: when the license check is true, the OS is not Linux and the stored
			// code is 0, autostart and taskbar mode 2 are turned on and applied, and the code is
			// set to 1 so this block does not run again. A failure while applying is printed, and
			// the code is still set.
			if (License.isSMC() && !License.isLinuxOS() && Config.getInstance().getCode() == 0) {
				Config.getInstance().setAutoStart(true);
				Config.getInstance().setTaskbar(2);
				
				//update GUI
				try {
					MainPanel.getInstance().getSettingPanel().updateGUI();
					processStartup();
					processTaskbarIcon();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				Config.getInstance().setCode(1);
				JOptionPane.showMessageDialog(getDialogOwner(), "For faster launch time this calculator will continue running in the background.\n" +
						"You can change this behavior by clicking on View > Settings menu.", "Optimized Settings", JOptionPane.INFORMATION_MESSAGE);
			}
			
			//if auto start, keep it running.
			if (Config.getInstance().isAutoStart()) {
				// With autostart on, closing keeps the process alive: the window is hidden on
				// macOS or in taskbar mode 1 and iconified otherwise; only without autostart does
				// closing exit.
				if (License.isMacOS() || Config.getInstance().getTaskbar() == 1) {
					getDialogOwner().setVisible(false);
				}
				else {
					getDialogOwnerAsJFrame().setState(Frame.ICONIFIED); //bring to system tray.
				}
			}
			else {
				MainPanel.getInstance().exit();
			}
		}
	};
	
	/**
	 * Size and location are stored only while the frame is in the NORMAL state, so maximized or
	 * iconified bounds never overwrite the stored normal ones.
	 */
	private static final ComponentAdapter sizeListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			if (getDialogOwnerAsJFrame().getExtendedState() == Frame.NORMAL)
				Config.getInstance().setWindowSize(e.getComponent().getSize());
		}
		public void componentMoved(ComponentEvent e) {
			if (getDialogOwnerAsJFrame().getExtendedState() == Frame.NORMAL)
				Config.getInstance().setWindowLocation(e.getComponent().getLocation());
		}
	};
	
	/**
	 * Stores every state change, which initGUI applies again through setExtendedState.
	 */
	private static final WindowStateListener windowStateListener = new WindowStateListener() {
		public void windowStateChanged(WindowEvent arg0) {
			Config.getInstance().setWindowState(arg0.getNewState());
		}
	};
	
	public static void initGUI() {
		Config cfg = Config.getInstance();
		// Requires the dialog owner to be a JFrame, because every step below dereferences it.
		JFrame frame = getDialogOwnerAsJFrame();
		
		//make sure listener won't interfere this GUI reset.
		frame.removeWindowListener(windowListener);
		frame.removeComponentListener(sizeListener);
		frame.removeWindowStateListener(windowStateListener);

		frame.setAlwaysOnTop(cfg.isAlwaysOnTop());
		
		Dimension frameDim = cfg.getWindowSize();
		// With no stored size, the frame is packed and its preferred size is used instead.
		if (frameDim == null) {
			frame.pack();
			frameDim = frame.getPreferredSize();
		}
		Dimension frameMinDim = frame.getMinimumSize(); //system specific minimum..
		// On macOS the minimum width is forced to 370 while the system's minimum height is kept.
		if (License.isMacOS()) {
			frame.setMinimumSize(new Dimension(370, frameMinDim.height)); //fix for OS X.
		} else {
			frame.setMinimumSize(frameMinDim);
		}
		
		//Screen size.
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

		// Clamps the size to the screen, so a stored 2000x900 on a 1920x1080 screen becomes
		// 1920x900.
		frameDim.setSize(Math.min(frameDim.width, screenDim.width), Math.min(frameDim.height, screenDim.height));
		
		frame.setSize(frameDim);
		
		Point loc = cfg.getWindowLocation();
		
		// Shifts the window left or up so it ends on screen, then clamps at 0; x = 1800 with width
		// 400 on a 1920-wide screen becomes 1520, and a window as wide as the screen gets x = 0.
		if (loc.x + frameDim.width > screenDim.width)
			loc.x = screenDim.width - frameDim.width;
		if (loc.y + frameDim.height > screenDim.height)
			loc.y = screenDim.height - frameDim.height;
		
		loc.x = Math.max(0, loc.x);
		loc.y = Math.max(0, loc.y);

		frame.setLocation(loc);
		frame.setExtendedState(cfg.getWindowState()); //must be after set size

		MainPanel mpanel = MainPanel.getInstance();
		mpanel.getOnTopToggleButton().setSelected(cfg.isAlwaysOnTop());
		mpanel.getKeyboard().init();
		mpanel.getDecimalPanel().init(); //gui has changed..
		mpanel.getSettingPanel().init();
		
		// A negative location makes each split pane reset its divider from the preferred size of
		// its components.
		mpanel.getDialogSplitPane().setDividerLocation(-1);
		mpanel.getResultSplitPane().setDividerLocation(-1);
		
		//Add listener back.
		frame.addWindowListener(windowListener);
		frame.addComponentListener(sizeListener);
		frame.addWindowStateListener(windowStateListener);
		
	}
	
	/**
	 * The icon is installed only when the setting is positive and the previous setting was 0, so
	 * an icon already shown is not added again; a setting of 0 removes it. Errors from installing
	 * reach the caller.
	 */
	public static void processTaskbarIcon() throws Throwable {
		if (Config.getInstance().getTaskbar() > 0) {
			if (Config.getInstance().getTaskbarPrevious() == 0) {
				installTaskbarIcon();
			}
		}
		else {
			removeTaskbarIcon();
		}
	}

	/**
	 * Web start delegates to Webstart. Windows writes a VBScript to the temp directory and runs it
	 * to create or delete a Startup shortcut, and macOS writes or deletes a LaunchAgents plist;
	 * other platforms do nothing. A missing executable throws before anything is written.
	 */
	public static void processStartup() throws Throwable {
		if (License.isWebstart()) {
			Webstart.processStartup();
		}
		else if (License.isWinOS()) {
			// VBScript expression for the shortcut's path in the user's Startup folder, named
			// after the product.
			final String startupfile = "wsc.SpecialFolders(\"Startup\") & \"\\" + License.productName() + ".lnk\"";
			String vb = "Set wsc = WScript.CreateObject(\"WScript.Shell\")\n";
			if (Config.getInstance().isAutoStart()) {
				// The executable is looked for in the parent of the working directory, as
				// getParentDir computes it.
				File f = new File(getParentDir() + "\\" + License.productName() + ".exe");
				if (!f.exists()) {
					throw new RuntimeException("Autostart failed! Cannot find " + f.getAbsolutePath());
				}
				vb += "Set lnk = wsc.CreateShortcut(" + startupfile + ")\n";
				vb += "lnk.targetpath = \"" + f.getAbsolutePath() + "\"\n";
				vb += "lnk.arguments = \"-autostart\"\n";
				vb += "lnk.save\n";
			}
			else {
				vb += "Set obj = CreateObject(\"Scripting.FileSystemObject\")\n";
				// A single-line If, so no End If is needed; the Then statement is appended on the
				// same line below.
				vb += "If obj.FileExists(" + startupfile + ") Then ";
				vb += "obj.DeleteFile(" + startupfile + ")\n";
			}
			File f = new File(System.getProperty("java.io.tmpdir") + "\\tray.vbs");
			FileWriter fw = new FileWriter(f);
			fw.write(vb);
			fw.close();
			// exec only starts wscript and does not wait for the script to finish.
			Runtime.getRuntime().exec(new String[] {"wscript", f.getPath()});
		}
		else if (License.isMacOS()) {
			final String productName = License.productName().replace(" ", "");
			String home = System.getProperty("user.home");
			System.out.println(home);
			// The file name and the Label inside the plist both use the product name with spaces
			// removed, so they match.
			File f = new File(home + "/Library/LaunchAgents/com.soltevan." + productName + ".plist");
			System.out.println(f);

			if (!Config.getInstance().isAutoStart()) {
				// Turning autostart off just deletes the plist; File.delete returns false, without
				// throwing, when the file is absent.
				f.delete();
			}
			else {
				// The launcher binary is looked for under MacOS/ in the parent of the working
				// directory.
				String fn = getParentDir() + "/MacOS/" + License.productName();
				if (!(new File(fn).exists())) {
					throw new RuntimeException("Autostart failed! Cannot find " + fn);
				}
				
				String s = "";
				s += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
				s += "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \n";
				s += "    \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";
				s += "<plist version=\"1.0\">\n";
				s += "<dict>\n";
				s += "    <key>Label</key>\n";
				s += "\t<string>com.soltevan." + productName + "</string>\n";
				s += "    <key>ProgramArguments</key>\n";
				s += "\t<array>\n";
				// The same -autostart flag as the Windows shortcut is passed, and RunAtLoad starts
				// the program when the agent is loaded.
				s += "\t    <string>" + fn + "</string>\n";
				s += "\t    <string>-autostart</string>\n";
				s += "\t</array>\n";
				s += "    <key>RunAtLoad</key>\n";
				s += "\t<true/>\n";
				s += "    <key>ProcessType</key>\n";
				s += "\t<string>Interactive</string>\n";
				s += "</dict>\n";
				s += "</plist>\n";
				s += "\n";
				
				System.out.println(s);

				// mkdir creates only the LaunchAgents folder itself, so Library must already
				// exist; createNewFile does nothing for an existing file, and FileWriter then
				// overwrites it.
				f.getParentFile().mkdir();
				f.createNewFile();
				f.setExecutable(true, false);
				FileWriter fw = new FileWriter(f);
				fw.write(s);
				fw.close();
			}
		}
	}
	

	/**
	 * Cuts user.dir at its last separator, so /opt/app/bin gives /opt/app; a path with no
	 * separator makes lastIndexOf return -1, and substring then throws.
	 */
	private static String getParentDir() {
		String s = System.getProperty("user.dir");
		return s.substring(0, s.lastIndexOf(System.getProperty("file.separator")));
	}
	
	/**
	 * Any Throwable, including the one raised while trayIcon is still null, is caught and only
	 * printed.
	 */
	public static void popTaskbarMsg(String s) {
		//Tray messages are not available before Java 6.
		try {
			trayIcon.displayMessage(License.productName(), s, TrayIcon.MessageType.INFO);
		}
		catch (Throwable t) {
			System.out.println("Unsupported Java6 call!!");
		}
	}
	
	/**
	 * Created once and reused; removeTaskbarIcon leaves it in place, so a later install adds the
	 * same object again.
	 */
	private static TrayIcon trayIcon = null;
	
	/**
	 * Throws when the platform has no system tray. The icon, its click handler and, outside macOS,
	 * its Open/Exit menu are built only on the first call, while every call adds the icon to the
	 * tray.
	 */
	private static void installTaskbarIcon() throws Throwable {
		System.out.println("Installing Taskbar Icon...");
		
		if (!SystemTray.isSupported()) {
			throw new Exception("System Tray Icon is not supported!");
		}
		
		if (trayIcon == null) {
			Image image;
			if (License.isMacOS() && License.isSMC()) {
				//work back the old low res image for Mac.
				image = Toolkit.getDefaultToolkit().getImage(MainApplication.class.getResource("/soltevan/calculator/icons/traymac.gif"));
			}
			else {
				image = getDialogOwnerAsJFrame().getIconImage();
			}
			
			trayIcon = new TrayIcon(image, License.productName());
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new MouseAdapter() {
				
				// A single left click on a visible, non-iconified, active window hides or
				// iconifies it by the same rule as windowClosing; any other case brings the window
				// to the front.
				public void mousePressed(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						boolean windowIsActive = true;
						if (!getDialogOwnerAsJFrame().isActive()) { 
							//still treated as active if deactivated less than a second ago.
							windowIsActive = System.currentTimeMillis() - lastWindowActiveTime < 1000;
						}
						if (getDialogOwner().isVisible() && getDialogOwnerAsJFrame().getState() != Frame.ICONIFIED && windowIsActive && (e.getClickCount() <= 1)) {
							if (Config.getInstance().getTaskbar() == 1 || License.isMacOS()) {
								getDialogOwner().setVisible(false);
							}
							else {
								getDialogOwnerAsJFrame().setState(Frame.ICONIFIED); //bring to system tray.
							}
						}
						else {
							MainApplication.getInstance().showAndBringToFront();
						}
					}
				}
				
			});
			
			//Popup menu only outside Mac.
			if (!License.isMacOS()) {
				MenuItem openItem = new MenuItem("Open");
				openItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent arg0) {
						MainApplication.getInstance().showAndBringToFront();
					}
				});
				
				MenuItem exitItem = new MenuItem("Exit");
				exitItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent arg0) {
						MainPanel.getInstance().exit();
					}
				});
				
				PopupMenu pop = new PopupMenu();
				pop.add(openItem);
				pop.add(exitItem);
				
				trayIcon.setPopupMenu(pop);
			}
		}
		
		SystemTray.getSystemTray().add(trayIcon);
	}
	
	/**
	 * Returns quietly when no tray exists; SystemTray.remove has no effect for a null icon or one
	 * that was never added.
	 */
	private static void removeTaskbarIcon() {
		System.out.println("Removing Taskbar Icon...");
		
		if (!SystemTray.isSupported()) {
			return;
		}
		
		SystemTray.getSystemTray().remove(trayIcon);
	}

	public static void setSplash(SplashInterface splash) {
		Util.splash = splash;
	}

	/**
	 * Always prints; the text also goes to the splash once setSplash has supplied one.
	 */
	public static void progress(String text) {
		System.out.println(text);
		if (splash != null) splash.progress(text);
	}

	/**
	 * Centers the dialog over dialogOwner, which must be set: an owner at x = 100 with width 800
	 * and a dialog 200 wide give x = 100 + 300 = 400. The result is not clamped to the screen.
	 */
	public static void centerizeDialog(JDialog dialog) {
		dialog.setLocation(
				dialogOwner.getLocation().x + (dialogOwner.getWidth()-dialog.getWidth())/2,
				dialogOwner.getLocation().y + (dialogOwner.getHeight()-dialog.getHeight())/2
		);
	}

	public static void printTable(JTable table, PrinterJob pj, PrintRequestAttributeSet attr) throws PrinterException {
		// Fits the table to the page width, with no header or footer, no print dialog and no
		// interaction, using the job's print service.
		table.print(JTable.PrintMode.FIT_WIDTH, null, null, false, attr, false, pj.getPrintService());
	}
	
	public static Locale getDefaultLocale() {
		return local;
	}

	/**
	 * Splits on dots and underscores; in the 1.x form the second field is the major version, so
	 * 1.5.0_22 gives 5 (false) and 1.8.0_351 gives 8 (true), while 11.0.2 reads 11. A field that
	 * is not a plain number, for example one carrying a suffix, returns false.
	 */
	public static boolean isJava6OrSuperior() {
		String x = System.getProperty("java.version");
		
		String[] ts = x.split("\\.|_"); //in format 1.x.x_xx or x.x.x
		
		if (ts.length >= 1) {
			try {
				int y = Integer.parseInt(ts[0]);
				if (y == 1 && ts.length > 1)
					y = Integer.parseInt(ts[1]);
				if (y < 6)
					return false;
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Tab with any modifier moves focus backward and plain Tab moves it forward; the event is
	 * consumed so the component does not process the tab itself.
	 */
	public static void replaceTabWithFocusTransfer(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			System.out.println(evt.getModifiers());
			if (evt.getModifiers() > 0)
				((Component)evt.getSource()).transferFocusBackward();
			else
				((Component)evt.getSource()).transferFocus();
			evt.consume();
		}
	}

	public static void adjustComboBoxMaxSize(JComboBox<String> comboBox) {
		comboBox.setMaximumSize(comboBox.getPreferredSize());
	}

	/**
	 * Copies the reference button's height, and its width too unless lockWidth is set; with
	 * lockWidth the preferred size is cleared first, so the button's natural width is recomputed
	 * instead of reusing a fixed one. Minimum, preferred and maximum are all set to the same size
	 * to pin the button.
	 */
	public static void resizeButton(JButton button, JButton reference, boolean lockWidth) {
		if (lockWidth)
			button.setPreferredSize(null);

		Dimension d = reference.getPreferredSize();
		d = new Dimension(lockWidth ? button.getPreferredSize().width : d.width, d.height);
		button.setMinimumSize(d);
		button.setPreferredSize(d);
		button.setMaximumSize(d);
		button.revalidate();
	}
	
	/**
	 * The spinner's editor must be a DefaultEditor, or the cast throws.
	 */
	public static void applySelectOnFocus(JSpinner spinner) {
		JTextComponent tf = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
		applySelectOnFocus(tf);
	}
	
	public static void applySelectOnFocus(final JTextComponent tf) {
		tf.addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
			}
			
			// Selection is deferred: a new thread sleeps 250 ms on macOS or 25 ms elsewhere, then
			// selectAll runs on the event thread through invokeLater. Each focus gain starts its
			// own thread.
			public void focusGained(final FocusEvent e) {
				new Thread(new Runnable() {
					
					public void run() {
						try {
							Thread.sleep(License.isMacOS() ? 250 : 25); //the sleep is needed to enforce selection...
						} catch (InterruptedException e) {}
						
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								((JTextComponent)e.getSource()).selectAll();
							}
						});
					}
				}).start();
			}
		});
	}
	
	private static JGoogleAnalyticsTracker tracker;
	
	/**
	 * Classifies the launch by the stored trial version: 0 means a new user, a value below the
	 * current version means an update, and anything else a normal use. It must run before
	 * windowActivated stores the current version, or every launch counts as a use. With no serial
	 * number on macOS, the label is "mac-" followed by the user ID.
	 */
	public static void analyticsInit() {
		boolean newUser = Config.getInstance().getTrialVersion() == 0;
    	boolean update = Config.getInstance().getTrialVersion() < License.version().toFloat();
    	
    	JGoogleAnalyticsTracker.setProxy(System.getenv("http_proxy"));
		AnalyticsConfigData config = new AnalyticsConfigData("UA-XXXXXXX-X");
		tracker = new JGoogleAnalyticsTracker(config, JGoogleAnalyticsTracker.GoogleAnalyticsVersion.V_4_7_2);
		
		final String prodName = License.fileExtension() + "-";
		String action;
		if (newUser) {
			action = prodName + "new";
		}
		else if (update) {
			action = prodName + "update";
		}
		else {
			action = prodName + "use";
		}
		
		String plat;
		if (License.isWinOS()) {
			plat = "win";
		}
		else if (License.isMacOS()) {
			plat = "mac";
		}
		else if (License.isLinuxOS()) {
			plat = "linux";
		}
		else {
			plat = "na";
		}

		String sn = Config.getInstance().getSerialNumber();
		analyticsTrack(action, (sn.isEmpty() ? "" : sn + "-") + plat + "-" + Config.getInstance().getUserID());
	}

	/**
	 * Does nothing until analyticsInit has created the tracker.
	 */
	public static void analyticsTrack(String action, String label) {
		if (tracker != null) {
			tracker.trackEvent("App", action, label);
		}
	}
	
	/**
	 * Text components and everything inside them are skipped, so typing fields stay focusable;
	 * every other component is set and its children are visited recursively.
	 */
	public static void setFocusable(Component component, boolean focusable) {
		if (!(component instanceof JTextComponent)) {
			component.setFocusable(focusable);
			if (component instanceof Container) {
				for (Component c : ((Container)component).getComponents()) {
					setFocusable(c, focusable);
				}
			}
		}
	}
	
	public static void printStackTraceShort(Exception e) {
		System.out.println("Warning: " + e.getMessage());
		// Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller's frame.
		System.out.println(Thread.currentThread().getStackTrace()[2]);
	}
	
	/**
	 * Tries a non-blocking exclusive lock on lock.cfg in the working directory. True means this
	 * process holds it, and an exit hook releases the lock, closes the file and deletes it; false
	 * means another holder has it or an exception occurred, and when tryLock returns null the file
	 * is closed first.
	 */
	public static boolean lockInstance() {
	    try {
	        final File file = new File("lock.cfg");
	        final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
	        final FileLock fileLock = randomAccessFile.getChannel().tryLock();
	        
	        if (fileLock != null) {
	            Runtime.getRuntime().addShutdownHook(new Thread() {
	                public void run() {
	                    try {
	                        fileLock.release();
	                        randomAccessFile.close();
	                        file.delete();
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            });
	            return true;
	        }
	        randomAccessFile.close();
	    } catch (Exception e) {
	        e.printStackTrace(); //no lock.
	    }
	    return false;
	}
}
