/*
 * Stand-in for the Facebook share of a graph's picture. Facebook's sign-in and upload
 * service can't be had here, so the picture is left where the share button saved it and
 * its place is told; nothing is uploaded.
 */
package soltevan.grapher.util;

import java.io.File;

import javax.swing.JOptionPane;

import soltevan.calculator.util.Util;

public class FacebookShare {

	public static void share(File image) {
		JOptionPane.showMessageDialog(Util.getDialogOwner(),
				"Sharing on Facebook is not available here.\nThe graph was saved as " + image.getAbsolutePath(),
				"Share", JOptionPane.INFORMATION_MESSAGE);
	}
}
