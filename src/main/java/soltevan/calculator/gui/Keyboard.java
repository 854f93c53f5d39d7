package soltevan.calculator.gui;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import soltevan.calculator.gui.event.DialogListener;

public class Keyboard extends JPanel {
	private static final long serialVersionUID = 1L;
	public Keyboard(boolean a, boolean b) {}
	public void addDialogListener(DialogListener l) {}
	public void setResultTextArea(JTextArea t) {}
	public void init() {}
	public void updateVarList() {}
	public void setVariablesKeys(String[] keys) {}
}
