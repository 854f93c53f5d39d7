/*
 * Fills the static product settings inherited from License with this grapher's identity, precision
 * limits and web links. init has to run before other code reads those fields, since this class
 * sets them nowhere else.
 */
package soltevan.grapher.util;

import soltevan.calculator.util.License;

public class LicenseGC3 extends License{

	public static void init(){
			
		// Printed to standard output so the start of license setup shows in the console.
		System.out.println("Initiating License...");
		version = new soltevan.calculator.util.Version(4,1);
		productName = "Graphing Calculator 3D";
		fileExtension = "gc3";
		pCode = "P0000";
		sCode = "S0000";
		// The free precision cap is a tenth of the standard one.
		MAX_FREE_PRECISION = 100;
		MAX_STANDARD_PRECISION = 1000;
		// Records that a pro tier exists for this product.
		setHasProVersion(true);
		executableName = "grapher";
		
		CONTACT_URL = "http://www.vendor.example/contact.htm?app";
		UPDATE_URL = "http://www.vendor.example/app/grapher_version.txt";
		PRODUCT_URL = "http://www.vendor.example/graphing-calculator/?app";
		BUY_URL = "http://www.vendor.example/graphing-calculator/buy.htm?app";
		POPUP_URL = "http://www.vendor.example/graphing-calculator/offer.htm?app";
		HELP_URL = "http://www.vendor.example/graphing-calculator/help.htm?app";
		FACEBOOK_URL = "https://www.facebook.com/ExampleProductPage";
		COMPARE_URL = "http://www.vendor.example/graphing-calculator/compare.htm?app";
		FREE_DOWNLOAD_URL = "http://www.vendor.example/graphing-calculator/download.htm?app";
		WHATS_NEW_BLOG_URL = "http://www.vendor.example/blogs/math/graphing-calculator.html?app";
		prefix = "GC3";
		
	}
	

}
