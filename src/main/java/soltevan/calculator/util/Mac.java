/*
 * Registers handlers with the macOS application API, com.apple.eawt. These cover full screen, the
 * dock icon (a different image when isGC3() is true), opening files, About, Preferences, Quit and
 * reopening. Each handler forwards to the MainPanel, MenuBar or MainApplication singletons, so
 * init() must run after the main frame and those instances exist.
 */
package soltevan.calculator.util;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.AppReOpenedListener;
import com.apple.eawt.Application;
import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.Toolkit;
import java.io.File;

import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.MenuBar;

public class Mac{

	public static void init(){
		System.out.println("Adding mac os x file handler...");
		
		Application mac = Application.getApplication();
		
		FullScreenUtilities.setWindowCanFullScreen(Util.getDialogOwnerAsJFrame(), true);
		mac.setDockIconImage(Toolkit.getDefaultToolkit().getImage(
				Mac.class.getResource(License.isGC3() ? "/soltevan/grapher/icons/iconBig.png" : "/soltevan/calculator/icons/mainBig.png")));
		
    	mac.setOpenFileHandler(new OpenFilesHandler() {
			public void openFiles(AppEvent.OpenFilesEvent ofe) {
				System.out.println("OpenFileHandler()");
				try{
					// Set before the open attempt and left set even when opening fails.
					MainApplication.isMacOpeningFile = true;
					// Only the first file of the event is opened; any others are ignored.
					File f = (File)ofe.getFiles().get(0);
					MainPanel.getInstance().openFile(f, true);
				}catch (Exception e){
					// On failure the error is reported and newFile(true) is used instead; the
					// title is refreshed in either case.
					Util.reportError(e);
					MainPanel.getInstance().newFile(true);
				}
				MainPanel.getInstance().updateTitle();
			}
		});
    	
    	mac.setAboutHandler(new AboutHandler() {
			public void handleAbout(AppEvent.AboutEvent e) {
				System.out.println("AboutHandler()");
				MenuBar.getInstance().showAbout();
			}
		});
    	
    	mac.setPreferencesHandler(new PreferencesHandler() {
			public void handlePreferences(AppEvent.PreferencesEvent pe) {
				MainApplication.getInstance().showAndBringToFront();
				MainApplication.getInstance().showPreferences();
			}
		});
    	
    	mac.setQuitHandler(new QuitHandler() {
			public void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse r) {
				MainPanel.getInstance().exit();
			}
		});
    	
    	// Reopening the app, such as from a dock click, makes the main frame visible again.
    	mac.addAppEventListener (new AppReOpenedListener() {
            public void appReOpened (AppEvent.AppReOpenedEvent ae) {
                Util.getDialogOwnerAsJFrame().setVisible(true);
            }
        });
	}
	
	public static void bringToFront(){
		Application.getApplication().requestForeground(true);
	}
}
