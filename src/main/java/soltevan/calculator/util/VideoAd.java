/*
 * Plays a scripted demo in the calculator. It types equations into the equation panels one
 * character at a time, with pauses marked by '|', then selects a value, deletes it and types a new
 * one. start() runs the script on its own thread after 2 seconds, so the sleeps between keystrokes
 * do not block the Swing event thread. Each step sleeps before acting so the previous edit has
 * time to show.
 */
package soltevan.calculator.util;

import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.FunctionManager;

public class VideoAd {

	public static void start() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					startExample2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private static void startExample1() throws Exception{
		typeNewEquation("principal=|10,000");
		typeNewEquation("rate=|5.25%");
		typeNewEquation("n=30");
		typeNewEquation("total|=|principal*|(1+rate)|^n", false);
		
		// "principal=" is 10 characters, so this selects "10,000" to the end of panel 0 and
		// replaces it with "25,000".
		select(0, 10, -1);
		typeEquation("25,000");
		
		select(2, 5, -1);
		typeEquation("7.05%");
	}
	
	private static void startExample2() throws Exception{
		// Moves and resizes the main window on the event thread and waits until that finishes
		// before typing.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Util.getDialogOwnerAsJFrame().setLocation(100, 50);
				Util.getDialogOwnerAsJFrame().setSize(500, 650);
			}
		});
		Thread.sleep(3000);
		
		typeNewEquation("stocksN=|200");
		typeNewEquation("buyPrice=|242.80");
		typeNewEquation("sellPrice=|247.00");
		typeNewEquation("brokerFee=7");
		typeNewEquation("profit=|(sellPrice-buyPrice)*|stocksN-|brokerFee*2");
		typeNewEquation("profitPercentage=|profit/|(buyPrice*stocksN+|brokerFee*2)*100", false);
		
		// "stocksN=" is 8 characters, so the range runs from 8 to the end of "stocksN=200" (11)
		// and selects "200", which is then replaced by "400".
		select(0, 8, -1);
		typeEquation("400");
		
		// Panel 2 is "sellPrice=247.00"; "sellPrice=" is 10 characters, so "247.00" is replaced by
		// "250.88".
		select(2, 10, -1);
		typeEquation("250.88");
	}

	/**
	 * -1 for pIndex means the last panel, and -1 for start or end means the text length. The
	 * selection grows one character every 50 ms, and the selected text is removed; with start
	 * equal to end, only the caret moves.
	 */
	private static void select(int pIndex, int start, int end) throws Exception {
		Thread.sleep(500);
		ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
		
		if(pIndex==-1)
			pIndex = eqPanels.size()-1;
		
		JTextField tf = eqPanels.get(pIndex).getEqTextField();
		
		if(start==-1)
			start = tf.getText().length();
		
		if(end==-1)
			end = tf.getText().length();
		
		tf.requestFocusInWindow();
		Thread.sleep(500);
		tf.setCaretPosition(start);
		for (int i=start+1; i<=end; i++) {
			tf.select(start, i);
			Thread.sleep(50);
		}
		if(start!=end) {
			Thread.sleep(1000);
			tf.getDocument().remove(start, end-start);
		}
	}
	
	private static void typeNewEquation(String eq) throws Exception{
		typeNewEquation(eq, true);
	}
	
	/**
	 * After typing, focus goes to the last panel in the list when focus is true; the final
	 * equation of each script passes false.
	 */
	private static void typeNewEquation(String eq, boolean focus) throws Exception{
		Thread.sleep(500);
		typeEquation(eq);
		Thread.sleep(500);
		ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
		if(focus)
			eqPanels.get(eqPanels.size()-1).getEqTextField().requestFocusInWindow();
	}

	// A '|' in the text only pauses typing.
	public static void typeEquation(String eq) throws InterruptedException, BadLocationException {
		// Types into whatever panel is current, at its caret: each character is inserted, the
		// caret moves past it, and typing waits 100 ms (500 ms for each '|').
		JTextField tf = FunctionManager.getInstance().getCurrentEqPanel().getEqTextField();
		
		for (int i=0; i<eq.length(); i++){
			if(eq.charAt(i)=='|'){
				Thread.sleep(500);
			}else{
				int pos = tf.getCaretPosition();
				tf.getDocument().insertString(pos, ""+eq.charAt(i), null);
				tf.setCaretPosition(pos+1);
				Thread.sleep(100);
			}
		}
	}

}
