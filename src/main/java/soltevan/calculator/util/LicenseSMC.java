/*
 * Fills License's protected static fields with this product's version, name, file extension,
 * serial codes, precision limits and web pages. It must run before License.initLicense(), because
 * updateEdition() builds the serial prefixes it matches from prefix, pCode and sCode.
 */
package soltevan.calculator.util;

public class LicenseSMC extends License{

	public static void init(){
			
		System.out.println("Initiating License...");
		version = new soltevan.calculator.util.Version(4,1);
		productName = "Smart Math Calculator";
		fileExtension = "smc";
		// Joined after prefix; a serial is uppercased before matching, so either case of the code
		// is accepted.
		pCode = "P0000";
		sCode = "S0000";
		MAX_FREE_PRECISION = 100;
		MAX_STANDARD_PRECISION = 1000;
		setHasProVersion(true);
		executableName = "calculator";
		
		CONTACT_URL = "http://www.vendor.example/contact.htm?app";
		UPDATE_URL = "http://www.vendor.example/app/calculator_version.txt";
		PRODUCT_URL = "http://www.vendor.example/math-calculator/?app";
		BUY_URL = "http://www.vendor.example/math-calculator/buy.htm?app";
		POPUP_URL = "http://www.vendor.example/math-calculator/offer.htm?app";
		HELP_URL = "http://www.vendor.example/math-calculator/help.htm?app";
		FACEBOOK_URL = "https://www.facebook.com/ExampleProductPage";
		COMPARE_URL = "http://www.vendor.example/math-calculator/compare.htm?app";
		FREE_DOWNLOAD_URL = "http://www.vendor.example/math-calculator/download.htm?app";
		WHATS_NEW_BLOG_URL = "http://www.vendor.example/blogs/math/taskbar-calculator.html?app";
		prefix = "SMC";
		
	}
	

}
