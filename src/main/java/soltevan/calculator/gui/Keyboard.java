/*
 * Calculator keypad panel. It has a 5×7 grid of fixed keys, a top row with the angle-unit radio
 * buttons and fraction check box (when showOptions is set), and a row of variable keys. A key
 * press does one of three things to the current equation panel from FunctionManager: it inserts
 * text, clears the line, or evaluates it. Inserting and clearing then fire a DialogEvent to the
 * registered DialogListeners. Config is the shared state: init copies the angle unit and fraction
 * setting into the controls, resizing stores the keypad height, and getPreferredSize reads it
 * back. updateVarList is called on the compute thread and hands the rebuild of the variable row to
 * the event thread.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;

/**
 * The keypad tab: keys inserting into the current line, the variables defined so far,
 * and the angle unit and fraction mode used by the next calculation.
 */
public class Keyboard extends JPanel {

	private static final long serialVersionUID = 1L;

	// label shown on the key, text inserted into the line ("" clears the line, null evaluates it)
	private static final String[][] KEYS = {
		{ "7", "7" }, { "8", "8" }, { "9", "9" }, { "\u00F7", "/" }, { "(", "(" }, { ")", ")" }, { "\u2190", "\u2190" },
		{ "4", "4" }, { "5", "5" }, { "6", "6" }, { "\u00D7", "*" }, { "sin", "sin(" }, { "cos", "cos(" }, { "tan", "tan(" },
		{ "1", "1" }, { "2", "2" }, { "3", "3" }, { "-", "-" }, { "asin", "asin(" }, { "acos", "acos(" }, { "atan", "atan(" },
		{ "0", "0" }, { ".", "." }, { "~", "~" }, { "+", "+" }, { "log", "log(" }, { "ln", "ln(" }, { "\u221A", "\u221A" },
		{ "pi", "pi" }, { "e", "e" }, { "^", "^" }, { "!", "!" }, { "%", "%" }, { "C", "" }, { "=", null } };

	/**
	 * Zero-size dimension returned while the keypad is hidden, so layout gives it no space.
	 */
	private final Dimension dimension = new Dimension();
	private final boolean showVariableKeys;
	private final boolean showOptions;
	/**
	 * Graph variable names (for example x, y) set through setVariablesKeys; shown only when
	 * showVariableKeys is set.
	 */
	private String[] varKeys = new String[0];
	/**
	 * Names defined by calculations, sorted; replaced on the compute thread and read on the event
	 * thread.
	 */
	private String[] varNames = new String[0];
	private JTextArea resultTextArea = null;
	private JPanel topPanel = null;
	private JPanel keyPanel = null;
	private JPanel varPanel = null;
	private JRadioButton degreeRadioButton = null;
	private JRadioButton radianRadioButton = null;
	private JRadioButton gradianRadioButton = null;
	private JCheckBox fractionCheckBox = null;

	/**
	 * Holds class/listener pairs; fireDialogEvent walks it two entries at a time.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * @param showVariableKeys show keys for the graph's variables (see setVariablesKeys)
	 * @param showOptions show the angle unit and fraction mode
	 */
	public Keyboard(boolean showVariableKeys, boolean showOptions) {
		this.showVariableKeys = showVariableKeys;
		this.showOptions = showOptions;
		initialize();
		// initialize lays out the controls first; init then sets their selection from Config.
		init();
	}

	private void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getKeyPanel(), BorderLayout.CENTER);

		// Grouping makes the three angle-unit buttons mutually exclusive; they are grouped even
		// when showOptions keeps them off screen.
		ButtonGroup group = new ButtonGroup();
		group.add(getDegreeRadioButton());
		group.add(getRadianRadioButton());
		group.add(getGradianRadioButton());

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Only resizes while on screen are stored, so size changes of a hidden keypad
				// leave the saved height alone.
				if (isShowing()) {
					Config.getInstance().setKeypadHeight(getHeight());
				}
			}
		});
	}

	/**
	 * Shows the settings as they are in Config (also after a reset of all settings).
	 */
	public void init() {
		int unit = Config.getInstance().getAngleUnit();
		// Each button compares the stored unit with its own Evaluator constant.
		getDegreeRadioButton().setSelected(unit == Evaluator.ANGLE_DEGREE);
		getRadianRadioButton().setSelected(unit == Evaluator.ANGLE_RADIAN);
		getGradianRadioButton().setSelected(unit == Evaluator.ANGLE_GRADIAN);
		getFractionCheckBox().setSelected(Config.getInstance().isFraction());
		// Relayout, since the controls' state may have changed after a reset.
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		// Hidden: report zero size so the container lays out nothing for the keypad.
		if (!isVisible()) {
			return dimension;
		}
		Dimension d = super.getPreferredSize();
		int height = Config.getInstance().getKeypadHeight();
		// A saved height of 0 or less means none is stored and Swing's computed height stays; with
		// 240 saved, the width is computed and the height is 240.
		if (height > 0) {
			d.height = height;
		}
		return d;
	}

	@Override
	public Dimension getMinimumSize() {
		if (isVisible()) {
			return super.getMinimumSize();
		}
		return dimension;
	}

	public void addDialogListener(DialogListener l) {
		listenerList.add(DialogListener.class, l);
	}

	private void fireDialogEvent(DialogEvent e) {
		// Entries come in pairs (class, listener), so the loop steps by 2 and takes the listener
		// at i + 1, in the order the listeners were added.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i + 1]).dialogEventOccurred(e);
			}
		}
	}

	public void setResultTextArea(JTextArea resultTextArea) {
		this.resultTextArea = resultTextArea;
	}

	/**
	 * Sets the graph's variable names offered as keys (e.g. x, y, z or θ, r).
	 */
	public void setVariablesKeys(String[] keys) {
		// The array is stored as passed and the row is rebuilt at once; call this on the event
		// thread.
		varKeys = keys;
		updateVarPanel();
	}

	/**
	 * Takes the variables defined by the last calculation; called on the compute thread.
	 */
	public void updateVarList() {
		// A TreeSet copy of the evaluator's variable names, sorted and free of duplicates.
		TreeSet<String> names = new TreeSet<String>(Evaluator.getInstance().getVarTable().keySet());
		// The "~" entry is never offered as a variable key.
		names.remove("~");
		// Graph variables are removed so each name gets one key; for example table {a, x, ~} with
		// varKeys {x, y} gives varNames {a}.
		for (String key : varKeys) {
			names.remove(key);
		}
		varNames = names.toArray(new String[names.size()]);
		// Swing components must be changed on the event thread, so only the array is set here and
		// the rebuild is posted.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateVarPanel();
			}
		});
	}

	private void updateVarPanel() {
		// This getter call guarantees varPanel exists; the lines below use the field directly.
		getVarPanel().removeAll();
		// Graph variable keys come first, then the defined variables.
		if (showVariableKeys) {
			for (String key : varKeys) {
				varPanel.add(createKey(key, key));
			}
		}
		for (String name : varNames) {
			varPanel.add(createKey(name, name));
		}
		// Adding and removing children of a visible panel needs a revalidate and repaint to show.
		varPanel.revalidate();
		varPanel.repaint();
	}

	private JButton createKey(String label, final String text) {
		JButton button = new JButton(label);
		button.setMargin(new Insets(2, 2, 2, 2));
		// Non-focusable keys leave keyboard focus and the caret in the equation field when
		// clicked.
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				keyPressed(text);
			}
		});
		return button;
	}

	private void keyPressed(String text) {
		EquationPanel eqPanel = FunctionManager.getInstance().getCurrentEqPanel();
		// With no current equation panel a key does nothing and no event is fired.
		if (eqPanel == null) {
			return;
		}
		// Null is the "=" key.
		if (text == null) {
			// evaluate as the Enter key does
			eqPanel.getEqTextField().postActionEvent();
			// Returns before fireDialogEvent, so evaluating sends no DialogEvent.
			return;
		}
		// The empty string is the "C" key: it clears the line, gives the field focus back and
		// clears the result area if one is set.
		if (text.equals("")) {
			eqPanel.getEqTextField().setText("");
			eqPanel.getEqTextField().requestFocusInWindow();
			if (resultTextArea != null) {
				resultTextArea.setText("");
			}
		} else {
			eqPanel.insertText(text);
		}
		// Command 0 (the one-argument constructor) after every insert or clear.
		fireDialogEvent(new DialogEvent(this));
	}

	private void setAngleUnit(int angleUnit) {
		Config.getInstance().setAngleUnit(angleUnit);
		// command 1: all lines are recalculated (and the grapher's graphs redrawn)
		fireDialogEvent(new DialogEvent(this, 1));
	}

	/**
	 * This method initializes topPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
			// Without showOptions only the variable row sits in the top panel.
			if (showOptions) {
				topPanel.add(getDegreeRadioButton());
				topPanel.add(getRadianRadioButton());
				topPanel.add(getGradianRadioButton());
				topPanel.add(getFractionCheckBox());
			}
			topPanel.add(getVarPanel());
		}
		return topPanel;
	}

	/**
	 * This method initializes varPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getVarPanel() {
		if (varPanel == null) {
			varPanel = new JPanel();
			varPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		}
		return varPanel;
	}

	/**
	 * This method initializes keyPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getKeyPanel() {
		if (keyPanel == null) {
			keyPanel = new JPanel();
			// Five rows of seven hold the 35 KEYS entries row by row, in array order.
			keyPanel.setLayout(new GridLayout(5, 7, 2, 2));
			for (String[] key : KEYS) {
				keyPanel.add(createKey(key[0], key[1]));
			}
		}
		return keyPanel;
	}

	private JRadioButton getDegreeRadioButton() {
		if (degreeRadioButton == null) {
			degreeRadioButton = new JRadioButton("Deg");
			degreeRadioButton.setToolTipText("Angles in degrees");
			degreeRadioButton.setFocusable(false);
			degreeRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each radio button passes its own Evaluator constant to setAngleUnit, which
					// stores it and fires command 1.
					setAngleUnit(Evaluator.ANGLE_DEGREE);
				}
			});
		}
		return degreeRadioButton;
	}

	private JRadioButton getRadianRadioButton() {
		if (radianRadioButton == null) {
			radianRadioButton = new JRadioButton("Rad");
			radianRadioButton.setToolTipText("Angles in radians");
			radianRadioButton.setFocusable(false);
			radianRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setAngleUnit(Evaluator.ANGLE_RADIAN);
				}
			});
		}
		return radianRadioButton;
	}

	private JRadioButton getGradianRadioButton() {
		if (gradianRadioButton == null) {
			gradianRadioButton = new JRadioButton("Grad");
			gradianRadioButton.setToolTipText("Angles in gradians");
			gradianRadioButton.setFocusable(false);
			gradianRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setAngleUnit(Evaluator.ANGLE_GRADIAN);
				}
			});
		}
		return gradianRadioButton;
	}

	private JCheckBox getFractionCheckBox() {
		if (fractionCheckBox == null) {
			fractionCheckBox = new JCheckBox("Fraction");
			fractionCheckBox.setToolTipText("Show results as fractions");
			fractionCheckBox.setFocusable(false);
			fractionCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unlike the angle unit, which goes out as a DialogEvent, the fraction mode
					// recalculates directly through MainPanel.
					Config.getInstance().setFraction(fractionCheckBox.isSelected());
					// a new evaluator has no variables yet: recalculate every line
					Config.getInstance().updateMathLibrary();
					MainPanel.getInstance().calculateAll(true, false, false);
				}
			});
		}
		return fractionCheckBox;
	}
}
