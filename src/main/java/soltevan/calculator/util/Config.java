package soltevan.calculator.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import soltevan.calculator.MainApplication;
import soltevan.calculator.math.ApfloatMathLib;
import soltevan.calculator.math.BigDecimalMathLib;
import soltevan.calculator.math.DoubleMathLib;
import soltevan.calculator.math.EquationSolver;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.FractionMathLib;

/**
 * Holds application settings in a Preferences node. Numeric and boolean settings fall back to
 * their defaults when no value is stored.
 */
public class Config {
  public static final int MATH_LIBRARY_DOUBLE = 1;
  public static final int MATH_LIBRARY_BIGDECIMAL = 2;
  public static final int MATH_LIBRARY_APFLOAT = 3;
  /**
   * singleton instance
   */
  protected static Config instance;

  /**
   * Must be called exactly once before getInstance is used. Until then getInstance returns null.
   */
  public static void init() {
    Config.checkAlreadyInitialized();
    instance = new Config(MainApplication.class);
  }

  /**
   * A second init would replace the instance that other code already holds, so it fails instead.
   */
  protected static void checkAlreadyInitialized() {
    if (instance != null) {
      throw new RuntimeException("Config has already been initialized!");
    }
  }

  /**
   * get global singleton instance
   *
   * @return {@code Config}
   */
  public static Config getInstance() {
    return instance;
  }

  // global preferences instance
  protected final Preferences pref;

  // MathContext
  private MathContext mathContext = null;
  // cache
  protected int angleUnit = 0;

  /**
   * Constructor
   *
   * @param clazz clazz
   */
  protected Config(final Class<?> clazz) {
    pref = AppletPreferences.userNodeForPackage(clazz);
  }

  /**
   * Clears every stored setting except the values captured below. They are read before the clear
   * because the clear erases them.
   */
  public void resetToDefault() {
    final String serialNumber = Config.instance.getSerialNumber();
    final float trialVersion = Config.instance.getTrialVersion();
    final long trialStartDate = Config.instance.getTrialStartDate();
    final long trialLastUsedDate = Config.instance.getTrialLastUsedDate();
    // getUserID stores a new random id if none exists, so an id is captured even on a first run.
    final int userID = Config.instance.getUserID();
    final boolean autoStart = Config.instance.isAutoStart();
    final int taskbar = Config.instance.getTaskbar();
    final int code = Config.instance.getCode();

    // The caches are reset so that angle unit and precision are read again from the cleared node.
    try {
      angleUnit = 0;
      mathContext = null;
      pref.clear();
    } catch (final BackingStoreException e) {
      e.printStackTrace();
      return;
    } finally {
      // This restore runs in finally, so it also happens when the clear throws and the catch
      // returns early.
      Config.instance.setAutoStart(autoStart);
      Config.instance.setTaskbar(taskbar);
      Config.instance.setCode(code);

      if(serialNumber != null) {
        Config.instance.setSerialNumber(serialNumber);
      }

      // A trial version of 0 is the stored default and means no trial was recorded. In that case
      // the trial dates and the user id are not written back.
      if(trialVersion != 0) {
        Config.instance.setTrialVersion(trialVersion);
        Config.instance.setTrialStartDate(trialStartDate);
        Config.instance.setTrialLastUsedDate(trialLastUsedDate);

        // This is a raw put rather than a call to getUserID, so the captured id is kept instead of
        // a new one being generated.
        pref.putInt("id", userID);
      }
    }
  }

  // general
  /**
   * set look and feel
   *
   * @param lookAndFeel {@code int}
   */
  public void setLookAndFeel(final int lookAndFeel) {
    pref.putInt("lookandfeel", lookAndFeel);
  }

  /**
   * get if the main window is always on top or not
   *
   * @return if the main window is always on top
   */
  public boolean isAlwaysOnTop() {
    return pref.getBoolean("always-on-top", false);
  }

  /**
   * set if the main window is always on top or not
   *
   * @param alwaysOnTop if the main window is always on top
   */
  public void setAlwaysOnTop(final boolean alwaysOnTop) {
    pref.putBoolean("always-on-top", alwaysOnTop);
  }

  /**
   * get the window state
   *
   * @return the window state
   */
  public int getWindowState() {
    // A minimized state is never handed back, so the window always reopens normal or maximized.
    int windowState = pref.getInt("window-state", Frame.NORMAL);
    if (windowState == Frame.ICONIFIED) {
      windowState = Frame.NORMAL;
    }
    return windowState;
  }

  /**
   * set the window state
   *
   * @param windowState the window state
   */
  public void setWindowState(final int windowState) {
    // A minimized state is skipped and the last non-minimized state stays stored.
    if (windowState != Frame.ICONIFIED) {
      pref.putInt("window-state", windowState);
    }
  }

  /**
   * get the location of the main window of the application
   *
   * @return the location of the main window of the application
   */
  public Point getWindowLocation() {
    final Point point = new Point(pref.getInt("window-location-x", -1), pref
        .getInt("window-location-y", -1));
    // The default of -1 means nothing is stored. The window is centered only when both coordinates
    // are negative. Example: a 1920x1080 screen and a 400x600 window give (760, 240).
    if (point.x < 0 && point.y < 0) {
      final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      final Dimension windowSize = getWindowSize();
      point.setLocation((screenSize.width - windowSize.width) / 2,
          (screenSize.height - windowSize.height) / 2);
    }
    return point;
  }

  /**
   * set the location of the main window of the application
   *
   * @param point the location of the main window of the application
   */
  public void setWindowLocation(final Point point) {
    pref.putInt("window-location-x", point.x);
    pref.putInt("window-location-y", point.y);
  }

  /**
   * get the size of the main window of the application
   *
   * @return the size of the main window of the application
   */
  public Dimension getWindowSize() {
    final Dimension dimension = new Dimension(pref.getInt("window-size-width",
        0), pref.getInt("window-size-height", 0));
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // A width or height of 0 means no size is stored. A stored size is clamped to the current
    // screen, so 2000x700 on a 1920x1080 screen becomes 1920x700.
    if (dimension.width != 0 && dimension.height != 0) {
      return new Dimension(Math.min(dimension.width, screenSize.width),
          Math.min(dimension.height, screenSize.height));
    }
    int maxWidth;

    int maxHeight;
    // Default sizes are also clamped to the screen. A 1225 by 600 default on a 1024x768 screen
    // becomes 1024x600.
    if (License.isGC3()) {
      maxWidth = License.isMacOS() ? 1225 : 1000;
      maxHeight = 600;
    } else {
      maxWidth = 400;
      maxHeight = 600;
    }

    return new Dimension(Math.min(maxWidth, screenSize.width), Math.min(
        maxHeight, screenSize.height));
  }

  /**
   * set the size of the main window of the application
   *
   * @param dimension the size of the main window of the application
   */
  public void setWindowSize(final Dimension dimension) {
    pref.putInt("window-size-width", dimension.width);
    pref.putInt("window-size-height", dimension.height);
  }

  /**
   * get if an update check should be performed automatically
   *
   * @return if an update check should be performed automatically
   */
  public boolean isAutoUpdateCheck() {
    return pref.getBoolean("auto-update-check", true);
  }

  /**
   * set if an update check should be performed automatically
   *
   * @param autoUpdateCheck if an update check should be performed
   *                        automatically
   */
  public void setAutoUpdateCheck(final boolean autoUpdateCheck) {
    pref.putBoolean("auto-update-check", autoUpdateCheck);
  }

  // number things
  /**
   * get precision of decimal numbers
   *
   * @return {@code int}
   */
  public int getPrecision() {
    return pref.getInt("precision", 40);
  }

  /**
   * set precision of decimal numbers
   *
   * @param precision {@code int}
   */
  public void setPrecision(final int precision) {
    // The cached context is rebuilt here so getMathContext matches the new precision without being
    // reloaded.
    mathContext = new MathContext(precision);
    pref.putInt("precision", precision);
  }

  /**
   * get {@code MathContext} object associated with the precision setting
   *
   * @return {@code MathContext} object associated with the precision setting
   */
  public MathContext getMathContext() {
    // The context is built lazily from the stored precision, which defaults to 40 digits. It is
    // rebuilt after resetToDefault clears it.
    if (mathContext == null) {
      mathContext = new MathContext(getPrecision());
    }
    return mathContext;
  }

  /**
   * is comma displayed in output
   *
   * @return comma displayed in output
   */
  public boolean isComma() {
    return pref.getBoolean("comma", true);
  }

  /**
   * set whether comma displayed in output
   *
   * @param comma whether comma displayed in output
   */
  public void setComma(final boolean comma) {
    pref.putBoolean("comma", comma);
  }

  /**
   * get if the number of displayed decimal places is limited
   *
   * @return if the number of displayed decimal places is limited
   */
  public boolean isLimitDecimalPlaces() {
    return pref.getBoolean("limit-decimal-places", false);
  }

  /**
   * set if the number of displayed decimal places is limited
   *
   * @param limitDecimalPlaces if the number of displayed decimal places is
   *                           limited
   */
  public void setLimitDecimalPlaces(final boolean limitDecimalPlaces) {
    pref.putBoolean("limit-decimal-places", limitDecimalPlaces);
  }

  /**
   * get the number of displayed decimal places
   *
   * @return the number of displayed decimal places
   */
  public int getDecimalPlaces() {
    return pref.getInt("decimal-places", 10);
  }

  /**
   * set the number of displayed decimal places
   *
   * @param decimalPlaces the number of displayed decimal places
   */
  public void setDecimalPlaces(final int decimalPlaces) {
    pref.putInt("decimal-places", decimalPlaces);
  }

  /**
   * get if the number of decimal places should be always fixed
   *
   * @return if the number of decimal places should be always fixed
   */
  public boolean isFixDecimalPlaces() {
    return pref.getBoolean("fix-decimal-places", false);
  }

  /**
   * set if the number of decimal places should be always fixed
   *
   * @param fixDecimalPlaces if the number of decimal places should be always
   *                         fixed
   */
  public void setFixDecimalPlaces(final boolean fixDecimalPlaces) {
    pref.putBoolean("fix-decimal-places", fixDecimalPlaces);
  }

  /**
   * get the conditions when a scientific notation should be used to display a
   * number
   *
   * @return the conditions when a scientific notation should be used to display a
   * number
   */
  public int getShowScientific() {
    return pref.getInt("show-scientific", Util.SCIENTIFIC_NEVER);
  }

  /**
   * set the conditions when a scientific notation should be used to display a
   * number
   *
   * @param showScientific the conditions when a scientific notation should be used to
   *                       display a number
   */
  public void setShowScientific(final int showScientific) {
    pref.putInt("show-scientific", showScientific);
  }

  /**
   * get maximal e for scientific notation
   *
   * @return maximal e for scientific notation
   */
  public int getScientificMaxE() {
    return pref.getInt("scientific-max-e", 5);
  }

  /**
   * set maximal e for scientific notation
   *
   * @param scientificMaxE maximal e for scientific notation
   */
  public void setScientificMaxE(final int scientificMaxE) {
    pref.putInt("scientific-max-e", scientificMaxE);
  }

  // functions
  /**
   * get the angle unit
   *
   * @return the angle unit
   */
  public int getAngleUnit() {
    // A cached value of 0 means not loaded yet. If the stored unit is itself 0, the node is read
    // on every call.
    if (angleUnit == 0) {
      angleUnit = pref.getInt("angle-unit", Evaluator.ANGLE_DEGREE);
    }
    return angleUnit;
  }

  /**
   * set the angle unit
   *
   * @param angleUnit the angle unit
   */
  public void setAngleUnit(final int angleUnit) {
    this.angleUnit = angleUnit;
    pref.putInt("angle-unit", angleUnit);
  }

  public void setFraction(final boolean fraction) {
    pref.putBoolean("fraction", fraction);
  }

  public boolean isFraction() {
    return pref.getBoolean("fraction", false);
  }

  /**
   * get look and feel
   *
   * @return {@code int}
   */
  public int getLookAndFeel() {
    return pref.getInt("lookandfeel", 0);
  }

  /**
   * is the application automatically started
   *
   * @return is the application automatically started
   */
  public boolean isAutoStart() {
    return pref.getBoolean("auto-start", false);
  }

  /**
   * set if the application is automatically started
   *
   * @param autoStart is the application automatically started
   */
  public void setAutoStart(final boolean autoStart) {
    pref.putBoolean("auto-start", autoStart);
  }

  /**
   * get the taskbar setting
   *
   * @return the taskbar setting
   */
  public int getTaskbar() {
    return pref.getInt("taskbar", 0);
  }

  private int taskbarPrevious;

  /**
   * set the taskbar setting
   *
   * @param taskbar the taskbar setting
   */
  public void setTaskbar(final int taskbar) {
    // The old value is captured before it is overwritten. Until the first call, getTaskbarPrevious
    // returns 0.
    taskbarPrevious = getTaskbar();
    pref.putInt("taskbar", taskbar);
  }

  public int getTaskbarPrevious() {
    return taskbarPrevious;
  }

  /**
   * get solve equation range from
   *
   * @return {@code BigDecimal}
   */
  public BigDecimal getSolveEquationRangeFrom() {
    // Range bounds and step are stored as strings so the decimal value keeps its exact digits. A
    // stored string that does not parse makes new BigDecimal throw NumberFormatException.
    return new BigDecimal(pref.get("solve-equation-from", "-1000"));
  }

  /**
   * set solve equation range from
   *
   * @param rangeFrom {@code BigDecimal}
   */
  public void setSolveEquationRangeFrom(final BigDecimal rangeFrom) {
    pref.put("solve-equation-from", rangeFrom.toString());
  }

  /**
   * get solve equation range to
   *
   * @return {@code BigDecimal}
   */
  public BigDecimal getSolveEquationRangeTo() {
    return new BigDecimal(pref.get("solve-equation-to", "1000"));
  }

  /**
   * set solve equation range to
   *
   * @param rangeTo {@code BigDecimal}
   */
  public void setSolveEquationRangeTo(final BigDecimal rangeTo) {
    pref.put("solve-equation-to", rangeTo.toString());
  }

  /**
   * get solve equation step size
   *
   * @return step size {@code BigDecimal}
   */
  public BigDecimal getSolveEquationStepSize() {
    return new BigDecimal(pref.get("solve-equation-step", "0.1"));
  }

  /**
   * set solve equation step size
   *
   * @param stepSize step size
   */
  public void setSolveEquationStepSize(final BigDecimal stepSize) {
    pref.put("solve-equation-step", stepSize.toString());
  }

  /**
   * A value of 0 means no trial is recorded, which resetToDefault relies on.
   */
  public float getTrialVersion() {
    return pref.getFloat("tv", 0);
  }

  public void setTrialVersion(final float trialVersion) {
    pref.putFloat("tv", trialVersion);
  }

  public long getTrialStartDate() {
    return pref.getLong("tsd", 0L);
  }

  public void setTrialStartDate(final long trialStartDate) {
    pref.putLong("tsd", trialStartDate);
  }

  public long getTrialLastUsedDate() {
    return pref.getLong("tlud", 0L);
  }

  public void setTrialLastUsedDate(final long trialLastUsedDate) {
    pref.putLong("tlud", trialLastUsedDate);
  }

  public void setLocalLanguage(final boolean localLanguage) {
    pref.putBoolean("local-lang", localLanguage);
  }

  public boolean isLocalLanguage() {
    return pref.getBoolean("local-lang", false);
  }

  /********************/
  /* GC3 */
  /********************/
  public int getInputBase() {
    return pref.getInt("input-base", 10);
  }

  public int getCustomInputBase() {
    return pref.getInt("input-base-custom", 10);
  }

  public void setInputBase(final int inputBase) {
    pref.putInt("input-base", inputBase);
  }

  public int getOutputBase() {
    return pref.getInt("output-base", 10);
  }

  public int getCustomOutputBase() {
    return pref.getInt("output-base-custom", 10);
  }

  public void setOutputBase(final int outputBase) {
    pref.putInt("output-base", outputBase);
  }

  public void setCustomOutputBase(final int customOutputBase) {
    pref.putInt("output-base-custom", customOutputBase);
  }

  public void setCustomInputBase(final int customInputBase) {
    pref.putInt("input-base-custom", customInputBase);
  }

  public void setTabSelection(final int tabSelection) {
    pref.putInt("tab", tabSelection);
  }

  public int getTabSelection() {
    return pref.getInt("tab", 0);
  }

  public int getMathLibrary() {
    return pref.getInt("math-library", MATH_LIBRARY_APFLOAT);
  }

  public void setMathLibrary(final int mathLibrary) {
    pref.putInt("math-library", mathLibrary);
  }

  public void setSerialNumber(final String serialNumber) {
    pref.put("serial", serialNumber);
  }

  public String getSerialNumber() {
    // Returns an empty string when no serial is stored.
    return pref.get("serial", "");
  }

  public void setKeypadHeight(final int keypadHeight) {
    pref.putInt("keypad-height", keypadHeight);
  }

  /**
   * The default of -1 means no height has been stored yet.
   */
  public int getKeypadHeight() {
    return pref.getInt("keypad-height", -1);
  }

  public void setLibraryHeight(final int libraryHeight) {
    pref.putInt("library-height", libraryHeight);

  }

  /**
   * The default of -1 means no height has been stored yet.
   */
  public int getLibraryHeight() {
    return pref.getInt("library-height", -1);
  }

  /**
   * setFraction and setMathLibrary only store their values. The active Evaluator and
   * EquationSolver change only when this method runs.
   */
  @SuppressWarnings("rawtypes")
  public void updateMathLibrary() {
    // Fraction mode takes precedence over the chosen math library.
    if (isFraction()) {
      Evaluator.setInstance(new Evaluator(new FractionMathLib()));
      EquationSolver.setInstance(new EquationSolver());
    } else {
      switch (getMathLibrary()) {
        case MATH_LIBRARY_DOUBLE:
          Evaluator.setInstance(new Evaluator(new DoubleMathLib()));
          EquationSolver.setInstance(new EquationSolver());
          break;
        case MATH_LIBRARY_BIGDECIMAL:
          Evaluator.setInstance(new Evaluator(new BigDecimalMathLib()));
          EquationSolver.setInstance(new EquationSolver());
          break;
        case MATH_LIBRARY_APFLOAT:
        // Unknown stored values fall back to Apfloat, the same as the default.
        default:
          Evaluator.setInstance(new Evaluator(new ApfloatMathLib()));
          // The solver is recreated along with each evaluator in every branch.
          EquationSolver.setInstance(new EquationSolver());
          break;
      }
    }
  }

  public int getUserID() {
    // The value -1 marks a missing id. The generated id lies in 0 to 999,999,999, so it can never
    // be -1, and it is stored so later calls return the same id.
    int userID = pref.getInt("id", -1);
    if (userID == -1) {
      userID = (int) (Math.random() * 1000000000);
      pref.putInt("id", userID);
    }
    return userID;
  }

  public void setPath(String dir) {
    pref.put("path", dir);
  }

  public String getPath() {
    // When no path is stored, falls back to the platform's default directory from FileSystemView.
    return pref.get("path", FileSystemView.getFileSystemView().getDefaultDirectory().toString());
  }

  public void setCode(final int code) {
    pref.putInt("code", code);
  }

  public int getCode() {
    return pref.getInt("code", 0);
  }
}
