package soltevan.calculator.gui;

import javax.swing.JPanel;

public class LibraryPanel extends JPanel {
	private static final long serialVersionUID = 1L;
}
