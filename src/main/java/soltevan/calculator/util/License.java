/*
 * Holds one product's licensing state in static fields and answers which edition is active,
 * whether the trial is running and which OS the program runs on. A product subclass's init() must
 * fill the protected fields before initLicense() runs, because updateEdition() matches the stored
 * serial against prefix + pCode or prefix + sCode. initLicense() first tries the serial, and
 * checkTrialUpdateEdition() then decides whether the trial still grants Professional Edition.
 * Feature code calls isLimitedEdition() as a gate, which may show an upgrade prompt, and the show*
 * methods send the user to the product's web pages.
 */
package soltevan.calculator.util;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import soltevan.calculator.gui.GUIException;
import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.gui.SerialDialog;

/**
 * Every member is static; subclasses such as LicenseSMC set the protected fields directly from
 * their own init().
 */
public abstract class License{

	public static final int FREE_EDITION = 1;
	public static final int STANDARD_EDITION = 2;
	public static final int PROFESSIONAL_EDITION = 3;
	
	/**
	 * Not final, so other code may change this limit at runtime.
	 */
	public static int MAX_FREE_EQ = 5;
	
	public static final int MAX_FREE_TABLE_ROWS = 10;
	public static final int MAX_STANDARD_TABLE_ROWS = 10000;
	public static final int MAX_FREE_RESOLUTION = 20;
	
	public static int MAX_FREE_PRECISION; // Set by the product's license init().
	public static int MAX_STANDARD_PRECISION;
	
	public static final int TRIAL_DAYS = 30;
	
	public static final int WINDOWS = 1;
	public static final int MAC = 2;
	public static final int LINUX = 3;
	
	public static final String year = "2016";
	
	/**
	 * Starts as FREE_EDITION; updateEdition() may raise it from the serial, and
	 * checkTrialUpdateEdition() raises it to PROFESSIONAL_EDITION while the trial is valid.
	 */
	protected static int edition = FREE_EDITION;
	/**
	 * Starts true; cleared when a paid edition is found, or when a serial is activated from the
	 * trial prompt.
	 */
	protected static boolean isTrial = true;
	protected static Version version;
	protected static String productName;
	protected static String executableName;
	protected static String fileExtension;
	protected static String prefix;
	protected static String pCode;
	protected static String sCode;
	
	protected static String UPDATE_URL;
	protected static String PRODUCT_URL;
	protected static String BUY_URL;
	protected static String POPUP_URL;
	protected static String HELP_URL;
	protected static String CONTACT_URL;
	protected static String FACEBOOK_URL;
	protected static String COMPARE_URL;
	protected static String FREE_DOWNLOAD_URL;
	protected static String WHATS_NEW_BLOG_URL;
	
	/**
	 * -1 means not yet detected; getOS() fills it on first use and then reuses it.
	 */
	private static int OS = -1;
	private static String arch = null;
	private static boolean hasProVersion = false;
	private static boolean updateAvailable = false;
	private static boolean sandbox = false;
	
	/**
	 * Browser or URI errors are only printed, so the caller cannot tell whether a page opened.
	 */
	public static void openURL(String s){
		System.out.println("Opening URL: "+s);
		try{
			Desktop.getDesktop().browse(new URI(s));
		}catch (IOException e){
			e.printStackTrace();
		}catch (URISyntaxException e){
			e.printStackTrace();
		}
	}

	public static boolean isLimitedEdition(){
		return isLimitedEdition(false);
	}
	
	public static boolean isLimitedEdition(boolean justProfessional){
		return isLimitedEdition(justProfessional
				? "This feature is only available in Professional Edition."
				: "This feature is not available in Free Edition.",
				justProfessional
		);
	}
	
	public static boolean isLimitedEdition(String text) {
		return isLimitedEdition(text, false);
	}
	
	/**
	 * Returns false when the edition may use the feature, otherwise shows the prompt and returns
	 * true whatever the answer. Example: STANDARD_EDITION with justProfessional=true is blocked,
	 * while STANDARD_EDITION with false passes.
	 */
	public static boolean isLimitedEdition(String text, boolean justProfessional){
		
		if(edition==PROFESSIONAL_EDITION || (edition==STANDARD_EDITION && !justProfessional)){
			return false;
		}

		int r = JOptionPane.showConfirmDialog(Util.getDialogOwner(), text+"\n"+"Would you like to upgrade?", "Upgrade",
				JOptionPane.YES_NO_OPTION);
		if (r==JOptionPane.YES_OPTION){
			purchase();
		}
		return true;
	}
	
	public static void showComparePage(){
		openURL(COMPARE_URL);
	}
	
	public static void purchase(){
		showComparePage();
	}
	
	/**
	 * Only a free edition re-reads the serial; a GUIException is printed and the trial check still
	 * runs afterwards.
	 */
	public static void initLicense(){
		try{
			if(isFreeEdition()){
				updateEdition();
			}
		}catch(GUIException e){
			e.printStackTrace();
		}
		checkTrialUpdateEdition();
	}
	
	/**
	 * Resets to FREE_EDITION first, so any serial that does not match leaves the free edition. The
	 * uppercased serial must be exactly 33 characters, and with LicenseSMC it must start with
	 * "SMCP0000" for Professional or "SMCS0000" for Standard. Professional is tested first.
	 */
	public static void updateEdition() throws GUIException{	
		
		edition = FREE_EDITION;
		String serial = Config.getInstance().getSerialNumber().toUpperCase();
		System.out.println("Serial Number: "+serial);
		
		if (serial.length()==33){
			if (serial.startsWith(prefix+pCode)){
				edition = PROFESSIONAL_EDITION;
				System.out.println("Edition = PROFESSIONAL_EDITION");
			}else if (serial.startsWith(prefix+sCode)) {
				edition = STANDARD_EDITION;
				System.out.println("Edition = STANDARD_EDITION");
			}
			else {
				System.out.println("Invalid.");
				// Invalid serial
			}
		}else {
			System.out.println("Invalid.");
			// Invalid serial
		}
		
		// Invalidate serial number as we're free edition
		if(edition==FREE_EDITION && !serial.isEmpty()){
			Config.getInstance().setSerialNumber("");
		}
		
		// Refresh the purchase menus for the new edition
		if (edition != FREE_EDITION && MenuBar.getInstance() != null){
			MenuBar.getInstance().updatePurchaseMenus();
		}
	}
	
	public static void popup() {
		openURL(POPUP_URL);
	}
	
	public static void showHelp() {
		openURL(HELP_URL);
	}
	
	public static void showProductPage(){
		openURL(PRODUCT_URL);
	}
	
	public static void showContact(){
		openURL(CONTACT_URL);
	}
	
	public static void showFacebook(){
		openURL(FACEBOOK_URL);
	}
	
	public static void showFreeDownloadPage(){
		openURL(FREE_DOWNLOAD_URL);
	}
	
	public static boolean isFreeEdition(){
		return edition==FREE_EDITION;
	}
	public static boolean isStandardEdition(){
		return edition==STANDARD_EDITION;
	}
	public static boolean isProfessionalEdition(){
		return edition==PROFESSIONAL_EDITION;
	}
	public static Version version(){
		return version;
	}
	public static String productName(){
		return productName;
	}
	
	/**
	 * Matches on the start of os.name; any name not starting with Windows or Mac counts as LINUX.
	 */
	public static int getOS() {
		if(OS==-1) {
			String sOS = System.getProperty("os.name");
			if(sOS.trim().startsWith("Windows")) {
				OS = WINDOWS;
			}else if (sOS.trim().startsWith("Mac")) {
				OS = MAC;
			}else {
				OS = LINUX;
			}
		}
		return OS;
	}
	
	public static String getOSStr() {
		int OS = getOS();
		if (OS == WINDOWS) {
			return "Windows";
		}else if (OS == MAC) {
			return "Mac";
		}
		return "Linux";
	}
	
    /**
     * Cached after the first read, but a missing property leaves null, so the property is read
     * again on the next call.
     */
    public static String getArch() {
    	if(arch==null) {
    		arch = System.getProperty("sun.arch.data.model");
    	}
    	return arch;
	}
	
	public static boolean isMacOS(){
		return getOS() == MAC;
	}
	
	public static boolean isWinOS(){
		return getOS() == WINDOWS;
	}
	
	public static boolean isLinuxOS() {
		return getOS() == LINUX;
	}
	
	public static String fileExtension(){
		return fileExtension;
	}

	public static boolean hasProVersion() {
		return hasProVersion;
	}

	public static void setHasProVersion(boolean b){
		hasProVersion = b;
	}

	public static String executableName() {
		return executableName;
	}
	
	public static boolean isUpdateAvailable() {
		return updateAvailable;
	}
	
	/**
	 * A paid edition ends the trial and returns at once. Otherwise the first run stores the start
	 * time, and a run inside the window turns on Professional Edition. A run outside it shows the
	 * expiry prompt with exit=true.
	 */
	public static void checkTrialUpdateEdition() {

		if (!isFreeEdition()) {
			setTrial(false);
		}
		if (!isTrial())
			return;

		System.out.println("checkTrialUpdateEdition()");

		Config config = Config.getInstance();
		long now = System.currentTimeMillis();

		if (config.getTrialStartDate() == 0) {
			config.setTrialStartDate(now);
		}

		// Despite the name, this holds the days still left from getTrialDaysRemaining().
		long trialUsedDays = getTrialDaysRemaining();

		System.out.println("Trial used days = " + trialUsedDays);
		System.out.println("-------------------------------");

		// The trial stays valid only when the clock is not earlier than the last recorded use and
		// 1 to 30 days remain. Example: 27.5 days elapsed truncates to 27, leaving 3, so the 3-day
		// warning is shown.
		if (now >= config.getTrialLastUsedDate() && trialUsedDays <= TRIAL_DAYS && trialUsedDays > 0) {
			// Trial date is OK, let's use the program but show some messages.

			if (trialUsedDays <= 1) {
				showTrialExpireMsg("Your " + TRIAL_DAYS + "-day trial will end tomorrow!", false);
			} else if (trialUsedDays <= 2) {
				showTrialExpireMsg("Your " + TRIAL_DAYS + "-day trial will end in 2 days!", false);
			} else if (trialUsedDays <= 3) {
				showTrialExpireMsg("Your " + TRIAL_DAYS + "-day trial will end in 3 days!", false);
			}
			// Recording this use lets the next start notice a clock set back before it.
			config.setTrialLastUsedDate(now);
			edition = PROFESSIONAL_EDITION;
		} else {
			// Storing a nonzero start means the zero test above never begins a fresh trial on a
			// later run.
			Config.getInstance().setTrialStartDate(348095911767L);
			showTrialExpireMsg("Your " + TRIAL_DAYS + "-day trial is over!", true);
		}
	}
	
	/**
	 * Integer division truncates the elapsed time to whole days, so 10.9 days elapsed gives 30 -
	 * 10 = 20. The result reaches 0 at 30 days and goes negative after that.
	 */
	public static long getTrialDaysRemaining() {
		long now = System.currentTimeMillis();
		return TRIAL_DAYS - (now - Config.getInstance().getTrialStartDate()) / 24 / 60 / 60 / 1000;
	}
	
	/**
	 * Yes opens the compare page and No does nothing further, and both end the process when exit
	 * is true. Any other result, including closing the dialog (CLOSED_OPTION), opens the serial
	 * dialog. The prompt repeats until that dialog leaves a paid edition.
	 */
	private static void showTrialExpireMsg(String s, boolean exit) {

		boolean loop;
		do {
			loop = false;
			Object[] optionValues = { "Yes", "No", "Activate..." };
			int a1 = JOptionPane.showOptionDialog(null, s + "\nWould you like to purchase?",
					"Trial Expired", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, optionValues, null);
			if (a1 == JOptionPane.YES_OPTION) {
				purchase();
				if (exit) {
					System.exit(0);
					loop = true;
				}
			} else if (a1 == JOptionPane.NO_OPTION) {
				if (exit) {
					System.exit(0);
					loop = true;
				}
			} else {
				new SerialDialog(null).setVisible(true);
				// The edition is checked after setVisible returns, so a serial accepted in the
				// dialog ends the loop.
				if(!isFreeEdition())
					License.setTrial(false);
				else {
					loop = true;
				}
			}
		} while (loop);
	}

	public static void setTrial(boolean isTrial) {
		License.isTrial = isTrial;
	}
	
	public static boolean isTrial() {
		return isTrial;
	}

	/**
	 * Grants Professional without a trial only while the current time is before a fixed calendar
	 * date; after that date it does nothing.
	 */
	public static void makeFree() {
		Date date = new GregorianCalendar(2015, 0, 0).getTime();
		if (Calendar.getInstance().getTime().before(date)) {
			edition = PROFESSIONAL_EDITION;
			isTrial = false;
		}
	}

	/**
	 * Calling equals on the literal makes a null productName give false instead of throwing.
	 */
	public static boolean isSMC() {
		return "Smart Math Calculator".equals(productName);
	}
	
	public static boolean isGC3() {
		return "Graphing Calculator 3D".equals(productName);
	}
	
	public static void showWhatsNewBlog(){
		openURL(WHATS_NEW_BLOG_URL);
	}
	
    /**
     * If the javax.jnlp API class cannot be loaded, this returns false without consulting
     * Webstart.
     */
    public static boolean isWebstart() {

        try {
            Class.forName("javax.jnlp.ServiceManager");
        }
        catch (ClassNotFoundException e) {
            return false;
        }

        if (Webstart.isRunning()) {
            return true;
        }
        return false;
    }

	public static boolean isSandbox() {
		return sandbox;
	}

	public static void setSandBox(boolean b){
		sandbox = b;
	}
	
	public static void updateEditionLabel(JLabel label) {
		
		// Trial is checked first because a valid trial also sets PROFESSIONAL_EDITION. Example: 1
		// day left gives "Trial Edition (1 day)", and 5 gives "(5 days)".
		if(isTrial()) {
			long d = getTrialDaysRemaining();
			label.setText("Trial Edition ("+d+" day"+(d==1?"":"s")+")");
			label.setForeground(Color.red);
		}else if(isProfessionalEdition()) {
			label.setText("Professional Edition");
			label.setForeground(new Color(51,102,255));
		}else if(isStandardEdition()) {
			label.setText("Standard Edition");
			label.setForeground(new Color(0,102,0));
		}else {
			label.setText("Free Edition");
			label.setForeground(Color.red);
		}
	}
}
