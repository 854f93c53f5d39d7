/*
 * Builds a settings panel for number display, arithmetic precision, math library choice and input
 * and output number bases, and keeps each control in step with the shared Config singleton. The
 * constructor first creates the controls through lazy getter methods in initialize, then init
 * copies the current Config values into them while the lock flag is set. Each control's listener
 * writes its new value into Config and, when something changed, calls fireDialogEvents with a null
 * event so registered DialogListeners can react. Choosing any base other than 10 also switches the
 * math library to the third combo entry. The panel hides its side margins when it is 400 pixels
 * wide or narrower.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import soltevan.calculator.gui.event.CalculatorDialogListener;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

public class DecimalPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only while init runs. The math library combo box and the two custom base
	 * spinners check it and return early, so copying Config values into them does not select the
	 * custom radio buttons, re-apply the library, or write values back and fire events.
	 */
	private boolean lock = false;
	/**
	 * Groups the Never, Always and When scientific form buttons so only one is selected; selecting
	 * one sends a DESELECTED item event to the previous choice.
	 */
	private final ButtonGroup group = new ButtonGroup();
	/**
	 * A zero-by-zero size returned by getPreferredSize and getMinimumSize while the panel is
	 * hidden, so a hidden panel asks its container for no space.
	 */
	private final Dimension dimension = new Dimension();
	private JPanel jPanel = null;
	private JRadioButton alwaysRadioButton = null;
	private JRadioButton whenRadioButton = null;
	private JCheckBox fixDecimalCheckBox = null;
	private JCheckBox commaCheckBox = null;
	private JRadioButton neverRadioButton = null;

	private JPanel jPanel2 = null;
	private JLabel jLabel = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel31 = null;

	private JCheckBox limitDecimalCheckBox = null;
	private JPanel leftPanel = null;
	private JPanel rightPanel = null;
	private JPanel percisionPanel = null;
	private EquationSolveRange equationSolveRange = null;
	private JLabel lblMathLibrary;
	private JComboBox<String> mathLibraryComboBox;
	private JPanel basePanel;
	private JRadioButton rdbtnHex;
	private JRadioButton rdbtnDec;
	private JRadioButton rdbtnOct;
	private JRadioButton rdbtnBin;
	private JRadioButton rdbtnCustom;
	private JLabel lblInput;
	private JLabel lblOutput;
	private JRadioButton rdbtnHex_1;
	private JRadioButton rdbtnDec_1;
	private JRadioButton rdbtnOct_1;
	private JRadioButton rdbtnBin_1;
	private JRadioButton rdbtnCustom_1;
	private JSpinner customBase_1;
	private JSpinner customBase;

	/**
	 * Input base buttons in the first row share buttonGroup and output base buttons in the second
	 * row share buttonGroup_1. The two groups are independent, so the input and output bases can
	 * differ.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup_1 = new ButtonGroup();
	private JSpinner precisionSpinner;
	private JSpinner decimalLimitSpinner;
	private JSpinner scientificMaxSpinner;

	/**
	 * Listeners are notified in insertion order, and a listener added twice is called twice.
	 */
	private final ArrayList<DialogListener> listeners = new ArrayList<DialogListener>();

	public void addDialogListener(DialogListener toAdd) {
		listeners.add(toAdd);
	}

	/**
	 * Removes only the first matching entry, so a listener that was added twice must be removed
	 * twice.
	 */
	public void removeDialogListener(DialogListener toRemove) {
		listeners.remove(toRemove);
	}

	/**
	 * Iterates the live list, so a listener must not add or remove listeners from inside
	 * dialogEventOccurred, or the ArrayList iterator throws ConcurrentModificationException. Every
	 * call within this class passes null, so listeners must not rely on the event argument.
	 */
	public void fireDialogEvents(DialogEvent event) {

		for (DialogListener listener : this.listeners)
			listener.dialogEventOccurred(event);

	}

	/**
	 * This method initializes
	 */
	public DecimalPanel() {
		super();
		// initialize must run first. It creates every control through the lazy getters, and init
		// dereferences those fields directly without null checks.
		initialize();
		init();
	}

	/**
	 * Can be called again later to reload the controls from Config. Raising lock makes the guarded
	 * listeners ignore these programmatic changes. The item listeners are not guarded, but each
	 * compares the new value with Config, which already holds it, so they neither write nor fire.
	 */
	public void init() {
		lock = true;
		Config instance = Config.getInstance();
		commaCheckBox.setSelected(instance.isComma());
		limitDecimalCheckBox.setSelected(instance.isLimitDecimalPlaces());
		// The spinner is enabled here directly because setSelected on the checkbox fires its item
		// listener only when the selection actually changes.
		decimalLimitSpinner.setEnabled(instance.isLimitDecimalPlaces());
		decimalLimitSpinner.setValue(instance.getDecimalPlaces());
		precisionSpinner.setValue(instance.getPrecision());
		customBase.setValue(instance.getCustomInputBase());
		customBase_1.setValue(instance.getCustomOutputBase());
		// In a ButtonGroup the setSelected(false) calls are ignored and the single true call
		// deselects the previous choice, so each group ends with one selection. A base outside 16,
		// 10, 8 and 2, such as 36, selects the custom button, whose spinner was set just above.
		// These buttons react through ActionListeners, which setSelected does not trigger, so no
		// base is written back.
		int base = instance.getInputBase();
		rdbtnHex.setSelected(base == 16);
		rdbtnDec.setSelected(base == 10);
		rdbtnOct.setSelected(base == 8);
		rdbtnBin.setSelected(base == 2);
		rdbtnCustom.setSelected(base != 16 && base != 10 && base != 8 && base != 2);
		base = instance.getOutputBase();
		rdbtnHex_1.setSelected(base == 16);
		rdbtnDec_1.setSelected(base == 10);
		rdbtnOct_1.setSelected(base == 8);
		rdbtnBin_1.setSelected(base == 2);
		rdbtnCustom_1.setSelected(base != 16 && base != 10 && base != 8 && base != 2);
		fixDecimalCheckBox.setSelected(instance.isFixDecimalPlaces());
		neverRadioButton.setSelected(instance.getShowScientific() == Util.SCIENTIFIC_NEVER);
		alwaysRadioButton.setSelected(instance.getShowScientific() == Util.SCIENTIFIC_ALWAYS);
		whenRadioButton.setSelected(instance.getShowScientific() == Util.SCIENTIFIC_WHEN);
		// Config stores the library as a one-based number and the combo uses a zero-based index,
		// so a stored 2 selects index 1, BigDecimal. The combo's action listener runs here but
		// returns at once because lock is set.
		mathLibraryComboBox.setSelectedIndex(Config.getInstance().getMathLibrary() - 1);
		// Disabled exactly when Config reports the double library. applyMathLibraryChange keeps
		// the same rule by testing the combo's text.
		precisionSpinner.setEnabled(instance.getMathLibrary() != Config.MATH_LIBRARY_DOUBLE);
		updateUI();
		// Released only after every control holds its Config value, so later user edits are
		// written back.
		lock = false;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The centre holds the settings column. The east and west panels are empty spacers whose
		// width the resize listener controls.
		this.setLayout(new BorderLayout());
		this.add(getJPanel(), BorderLayout.CENTER);
		this.add(getLeftPanel(), BorderLayout.WEST);
		this.add(getRightPanel(), BorderLayout.EAST);
		this.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				int width = (int) e.getComponent().getSize().getWidth();
				// The content keeps a 400-pixel band. For a width of 600, each spacer gets (600 -
				// 400) / 2 = 100 pixels. At 400 or less, both spacers are hidden and the content
				// gets the full width.
				if (width > 400) {
					int panelWidth = (width - 400) / 2;
					Dimension dimension = new Dimension(panelWidth, 0);
					leftPanel.setPreferredSize(dimension);
					rightPanel.setPreferredSize(dimension);
					leftPanel.setVisible(true);
					rightPanel.setVisible(true);
					// The spacers' preferred sizes have just changed, so the panel is refreshed to
					// lay them out again. The hiding branch relies on setVisible alone.
					DecimalPanel.this.updateUI();
				} else {
					leftPanel.setVisible(false);
					rightPanel.setVisible(false);

				}
			}
		});

	}

	/**
	 * This method overrides getPreferredSize
	 * 
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		if (isVisible())
			return super.getPreferredSize();
		return dimension;
	}

	/**
	 * This method overrides getMinimumSize
	 * 
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		if (isVisible())
			return super.getMinimumSize();
		return dimension;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			// getJPanel() here returns the field just assigned instead of recursing, because
			// jPanel is no longer null. The assignment must therefore stay before this line.
			jPanel.setLayout(new BoxLayout(getJPanel(), BoxLayout.PAGE_AXIS));
			// Only the position of the base panel depends on License.isSMC(): it goes first in the
			// column when that returns true and last otherwise. The other three sections keep the
			// same order.
			if (License.isSMC()) {
				jPanel.add(getBasePanel());
			}
			jPanel.add(getPercisionPanel(), null);
			jPanel.add(getJPanel2(), null);
			jPanel.add(getEquationSolveRange(), null);
			if (!License.isSMC()) {
				jPanel.add(getBasePanel());
			}
		}
		return jPanel;
	}

	/**
	 * This method initializes alwaysRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getAlwaysRadioButton() {
		if (alwaysRadioButton == null) {
			alwaysRadioButton = new JRadioButton();
			alwaysRadioButton.setText("Always");
			group.add(alwaysRadioButton);
			alwaysRadioButton.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Only the SELECTED event writes; the DESELECTED event sent when another mode
					// takes over is ignored. Comparing with Config first keeps init from firing an
					// event when it reselects the stored mode.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (Config.getInstance().getShowScientific() != Util.SCIENTIFIC_ALWAYS) {
							Config.getInstance().setShowScientific(Util.SCIENTIFIC_ALWAYS);
							fireDialogEvents(null);
						}
					}
				}
			});
		}
		return alwaysRadioButton;
	}

	/**
	 * This method initializes whenRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getWhenRadioButton() {
		if (whenRadioButton == null) {
			whenRadioButton = new JRadioButton();
			whenRadioButton.setText("When E >=");
			group.add(whenRadioButton);
			whenRadioButton.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Runs for both SELECTED and DESELECTED events. As a result, the E threshold
					// spinner is enabled only while When is the chosen mode and is disabled as
					// soon as Never or Always takes over.
					getScientificMaxSpinner().setEnabled(whenRadioButton.isSelected());
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (Config.getInstance().getShowScientific() != Util.SCIENTIFIC_WHEN) {
							Config.getInstance().setShowScientific(Util.SCIENTIFIC_WHEN);
							fireDialogEvents(null);
						}
					}
				}
			});
		}
		return whenRadioButton;
	}

	/**
	 * This method initializes fixDecimalCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getFixDecimalCheckBox() {
		if (fixDecimalCheckBox == null) {
			fixDecimalCheckBox = new JCheckBox();
			fixDecimalCheckBox.setText("Fix");
			fixDecimalCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The comparison with Config means a setSelected call that matches the stored
					// value, as in init, neither writes nor notifies.
					boolean newValue = e.getStateChange() == ItemEvent.SELECTED;
					if (Config.getInstance().isFixDecimalPlaces() != newValue) {
						Config.getInstance().setFixDecimalPlaces(newValue);
						fireDialogEvents(null);
					}
				}
			});
		}
		return fixDecimalCheckBox;
	}

	/**
	 * This method initializes commaCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCommaCheckBox() {
		if (commaCheckBox == null) {
			commaCheckBox = new JCheckBox();
			commaCheckBox.setText("Comma");
			commaCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Follows the same compare-then-write pattern as the Fix box: listeners are
					// notified only when the stored comma flag actually flips.
					boolean newValue = e.getStateChange() == ItemEvent.SELECTED;
					if (Config.getInstance().isComma() != newValue) {
						Config.getInstance().setComma(newValue);
						fireDialogEvents(null);
					}
				}
			});
		}
		return commaCheckBox;
	}

	/**
	 * This method initializes neverRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getNeverRadioButton() {
		if (neverRadioButton == null) {
			neverRadioButton = new JRadioButton();
			neverRadioButton.setText("Never");
			group.add(neverRadioButton);
			neverRadioButton.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Mirrors Always: only a selection writes to Config, and only when the stored
					// mode differs.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (Config.getInstance().getShowScientific() != Util.SCIENTIFIC_NEVER) {
							Config.getInstance().setShowScientific(Util.SCIENTIFIC_NEVER);
							fireDialogEvents(null);
						}
					}
				}
			});
		}
		return neverRadioButton;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			// As in getJPanel, the field is assigned before getJPanel2() is called for the
			// BoxLayout target, so the call returns it without re-entering construction.
			jPanel2.setLayout(new BoxLayout(getJPanel2(), BoxLayout.LINE_AXIS));
			jPanel2.setBorder(new TitledBorder("Use Scientific Form"));
			jPanel2.add(getNeverRadioButton(), null);
			jPanel2.add(getAlwaysRadioButton(), null);
			jPanel2.add(getWhenRadioButton(), null);
			// The threshold spinner follows the When button in the same row. Its enabled state is
			// managed by the When button's item listener.
			jPanel2.add(getScientificMaxSpinner());
		}
		return jPanel2;
	}

	/**
	 * This method initializes limitDecimalCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getLimitDecimalCheckBox() {
		if (limitDecimalCheckBox == null) {
			limitDecimalCheckBox = new JCheckBox();
			limitDecimalCheckBox.setText("Limit Decimal Places:");
			// The checkbox has just been created and is unselected, so Fix starts disabled. init
			// later selects the limit box from Config, and the listener below enables Fix only if
			// that changes the selection.
			getFixDecimalCheckBox().setEnabled(limitDecimalCheckBox.isSelected());
			limitDecimalCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					boolean newValue = e.getStateChange() == ItemEvent.SELECTED;
					// Both dependent controls follow the checkbox on every event, before the
					// Config comparison, so they stay in step even when the stored flag already
					// matches.
					getDecimalLimitSpinner().setEnabled(newValue);
					getFixDecimalCheckBox().setEnabled(newValue);
					if (Config.getInstance().isLimitDecimalPlaces() != newValue) {
						Config.getInstance().setLimitDecimalPlaces(newValue);
						fireDialogEvents(null);
					}
				}
			});
		}
		return limitDecimalCheckBox;
	}

	/**
	 * This method initializes leftPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel();
			leftPanel.setLayout(new GridBagLayout());
			// The 10 pixels is only a starting width; the resize listener replaces it with half of
			// the width beyond 400.
			leftPanel.setPreferredSize(new Dimension(10, 0));
		}
		return leftPanel;
	}

	/**
	 * This method initializes rightPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new GridBagLayout());
			rightPanel.setPreferredSize(new Dimension(10, 0));
		}
		return rightPanel;
	}

	/**
	 * This method initializes percisionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPercisionPanel() {
		if (percisionPanel == null) {
			// Builds a five-column grid. Row 0 holds the math library label and the combo spanning
			// columns 1 to 4. Row 1 holds the Precision label, the precision spinner across
			// columns 1 and 2, a digits label and Comma. Row 2 holds the limit checkbox across
			// columns 0 and 1, the decimal places spinner, a second digits label and Fix.
			jLabel31 = new JLabel();
			jLabel31.setText(" digits ");
			jLabel3 = new JLabel();
			jLabel3.setText(" digits ");
			jLabel = new JLabel();
			jLabel.setText("Precision:");
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridy = 2;
			gridBagConstraints31.gridx = 3;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 2;
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints51.gridx = 4;
			gridBagConstraints51.gridy = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.gridx = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			percisionPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
			percisionPanel.setLayout(gridBagLayout);
			percisionPanel.setBorder(new TitledBorder("Precision"));
			GridBagConstraints gbc_lblMathLibrary = new GridBagConstraints();
			gbc_lblMathLibrary.gridx = 0;
			gbc_lblMathLibrary.gridy = 0;
			percisionPanel.add(getLblMathLibrary(), gbc_lblMathLibrary);
			GridBagConstraints gbc_mathLibraryComboBox = new GridBagConstraints();
			// The combo is the only component in this grid given horizontal weight.
			gbc_mathLibraryComboBox.weightx = 1.0;
			gbc_mathLibraryComboBox.gridwidth = 4;
			gbc_mathLibraryComboBox.fill = GridBagConstraints.HORIZONTAL;
			gbc_mathLibraryComboBox.gridx = 1;
			gbc_mathLibraryComboBox.gridy = 0;
			percisionPanel.add(getMathLibraryComboBox(), gbc_mathLibraryComboBox);
			percisionPanel.add(jLabel, gridBagConstraints2);

			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.gridy = 1;
			percisionPanel.add(getPrecisionSpinner(), gridBagConstraints12);

			percisionPanel.add(jLabel3, gridBagConstraints11);
			percisionPanel.add(getCommaCheckBox(), gridBagConstraints51);
			percisionPanel.add(getLimitDecimalCheckBox(), gridBagConstraints6);

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.gridy = 2;
			percisionPanel.add(getDecimalLimitSpinner(), gridBagConstraints5);

			percisionPanel.add(jLabel31, gridBagConstraints31);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 2;
			percisionPanel.add(getFixDecimalCheckBox(), gridBagConstraints);
		}
		return percisionPanel;
	}

	/**
	 * This method initializes equationSolveRange
	 * 
	 * @return EquationSolveRange
	 */
	private EquationSolveRange getEquationSolveRange() {
		if (equationSolveRange == null) {
			equationSolveRange = new EquationSolveRange();
			// A change in the equation solve range triggers a recalculation through
			// FunctionManager directly. This panel's DialogListeners are not notified for it.
			equationSolveRange.addCalculatorDialogListener(new CalculatorDialogListener() {

				public void calculatorDialogChanged() {
					FunctionManager.getInstance().calculateAll(true, false, false);
				}
			});
		}
		return equationSolveRange;
	}

	private JLabel getLblMathLibrary() {
		if (lblMathLibrary == null) {
			lblMathLibrary = new JLabel("Math Library: ");
		}
		return lblMathLibrary;
	}

	private JComboBox<String> getMathLibraryComboBox() {
		if (mathLibraryComboBox == null) {
			mathLibraryComboBox = new JComboBox<String>();
			// Entry order matters: Config stores the index plus one, and setInputBase and
			// setOutputBase select index 2, the third entry, for any base other than 10.
			mathLibraryComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Double (Fastest)", "BigDecimal", "Apfloat (Default)" }));
			// The initial selection is made before the listener is attached, so it causes no
			// library change or event.
			mathLibraryComboBox.setSelectedIndex(Config.getInstance().getMathLibrary() - 1);
			mathLibraryComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Returns while init is copying Config in, so a reload does not re-apply or
					// re-store the library.
					if (lock) {
						return;
					}
					applyMathLibraryChange();
					fireDialogEvents(null);
				}
			});
		}
		return mathLibraryComboBox;
	}

	private JPanel getBasePanel() {
		if (basePanel == null) {
			basePanel = new JPanel();
			// Row 0 holds the input base choices and row 1 the output ones. Hex, Dec, Oct, Bin and
			// the unlabelled custom button sit in columns 1 to 5. The custom base spinner sits in
			// column 6, the only weighted column, which takes up spare width.
			basePanel.setBorder(new TitledBorder(null, "Base", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_basePanel = new GridBagLayout();
			gbl_basePanel.columnWidths = new int[] { 30, 45, 43, 43, 39, 21, 0, 0 };
			gbl_basePanel.rowHeights = new int[] { 23, 0, 0 };
			gbl_basePanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
			gbl_basePanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			basePanel.setLayout(gbl_basePanel);
			GridBagConstraints gbc_lblInput = new GridBagConstraints();
			gbc_lblInput.anchor = GridBagConstraints.WEST;
			gbc_lblInput.gridx = 0;
			gbc_lblInput.gridy = 0;
			basePanel.add(getLblInput(), gbc_lblInput);
			GridBagConstraints gbc_rdbtnHex = new GridBagConstraints();
			gbc_rdbtnHex.anchor = GridBagConstraints.WEST;
			gbc_rdbtnHex.gridx = 1;
			gbc_rdbtnHex.gridy = 0;
			basePanel.add(getRdbtnHex(), gbc_rdbtnHex);
			GridBagConstraints gbc_rdbtnDec = new GridBagConstraints();
			gbc_rdbtnDec.anchor = GridBagConstraints.WEST;
			gbc_rdbtnDec.gridx = 2;
			gbc_rdbtnDec.gridy = 0;
			basePanel.add(getRdbtnDec(), gbc_rdbtnDec);
			GridBagConstraints gbc_rdbtnOct = new GridBagConstraints();
			gbc_rdbtnOct.anchor = GridBagConstraints.WEST;
			gbc_rdbtnOct.gridx = 3;
			gbc_rdbtnOct.gridy = 0;
			basePanel.add(getRdbtnOct(), gbc_rdbtnOct);
			GridBagConstraints gbc_rdbtnBin = new GridBagConstraints();
			gbc_rdbtnBin.anchor = GridBagConstraints.WEST;
			gbc_rdbtnBin.gridx = 4;
			gbc_rdbtnBin.gridy = 0;
			basePanel.add(getRdbtnBin(), gbc_rdbtnBin);
			GridBagConstraints gbc_rdbtnCustom = new GridBagConstraints();
			gbc_rdbtnCustom.anchor = GridBagConstraints.WEST;
			gbc_rdbtnCustom.gridx = 5;
			gbc_rdbtnCustom.gridy = 0;
			basePanel.add(getRdbtnCustom(), gbc_rdbtnCustom);
			GridBagConstraints gbc_customBase = new GridBagConstraints();
			gbc_customBase.fill = GridBagConstraints.HORIZONTAL;
			gbc_customBase.gridx = 6;
			gbc_customBase.gridy = 0;
			basePanel.add(getCustomBase(), gbc_customBase);
			GridBagConstraints gbc_lblOutput = new GridBagConstraints();
			gbc_lblOutput.gridx = 0;
			gbc_lblOutput.gridy = 1;
			basePanel.add(getLblOutput(), gbc_lblOutput);
			GridBagConstraints gbc_rdbtnHex_1 = new GridBagConstraints();
			gbc_rdbtnHex_1.gridx = 1;
			gbc_rdbtnHex_1.gridy = 1;
			basePanel.add(getRdbtnHex_1(), gbc_rdbtnHex_1);
			GridBagConstraints gbc_rdbtnDec_1 = new GridBagConstraints();
			gbc_rdbtnDec_1.gridx = 2;
			gbc_rdbtnDec_1.gridy = 1;
			basePanel.add(getRdbtnDec_1(), gbc_rdbtnDec_1);
			GridBagConstraints gbc_rdbtnOct_1 = new GridBagConstraints();
			gbc_rdbtnOct_1.gridx = 3;
			gbc_rdbtnOct_1.gridy = 1;
			basePanel.add(getRdbtnOct_1(), gbc_rdbtnOct_1);
			GridBagConstraints gbc_rdbtnBin_1 = new GridBagConstraints();
			gbc_rdbtnBin_1.gridx = 4;
			gbc_rdbtnBin_1.gridy = 1;
			basePanel.add(getRdbtnBin_1(), gbc_rdbtnBin_1);
			GridBagConstraints gbc_rdbtnCustom_1 = new GridBagConstraints();
			gbc_rdbtnCustom_1.gridx = 5;
			gbc_rdbtnCustom_1.gridy = 1;
			basePanel.add(getRdbtnCustom_1(), gbc_rdbtnCustom_1);
			GridBagConstraints gbc_customBase_1 = new GridBagConstraints();
			gbc_customBase_1.fill = GridBagConstraints.HORIZONTAL;
			gbc_customBase_1.gridx = 6;
			gbc_customBase_1.gridy = 1;
			basePanel.add(getCustomBase_1(), gbc_customBase_1);
		}
		return basePanel;
	}

	private JRadioButton getRdbtnHex() {
		if (rdbtnHex == null) {
			rdbtnHex = new JRadioButton("Hex");
			buttonGroup.add(rdbtnHex);
			// The initial selection comes from Config and is set before the ActionListener is
			// added. ActionListeners fire on user clicks, not on setSelected, so neither this line
			// nor init writes a base back.
			rdbtnHex.setSelected(Config.getInstance().getInputBase() == 16);
			rdbtnHex.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// isCustom is false because picking a fixed base leaves the stored custom
					// input base, held by the spinner, unchanged.
					setInputBase(16, false);
				}
			});
		}
		return rdbtnHex;
	}

	private JRadioButton getRdbtnDec() {
		if (rdbtnDec == null) {
			rdbtnDec = new JRadioButton("Dec");
			buttonGroup.add(rdbtnDec);
			rdbtnDec.setSelected(Config.getInstance().getInputBase() == 10);
			rdbtnDec.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setInputBase(10, false);
				}
			});
		}
		return rdbtnDec;
	}

	private JRadioButton getRdbtnOct() {
		if (rdbtnOct == null) {
			rdbtnOct = new JRadioButton("Oct");
			buttonGroup.add(rdbtnOct);
			rdbtnOct.setSelected(Config.getInstance().getInputBase() == 8);
			rdbtnOct.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setInputBase(8, false);
				}
			});
		}
		return rdbtnOct;
	}

	private JRadioButton getRdbtnBin() {
		if (rdbtnBin == null) {
			rdbtnBin = new JRadioButton("Bin");
			buttonGroup.add(rdbtnBin);
			rdbtnBin.setSelected(Config.getInstance().getInputBase() == 2);
			rdbtnBin.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setInputBase(2, false);
				}
			});
		}
		return rdbtnBin;
	}

	private JRadioButton getRdbtnCustom() {
		if (rdbtnCustom == null) {
			// Has an empty label because the spinner next to it shows which base this button
			// stands for.
			rdbtnCustom = new JRadioButton("");
			buttonGroup.add(rdbtnCustom);
			int base = Config.getInstance().getInputBase();
			rdbtnCustom.setSelected(base != 16 && base != 10 && base != 8 && base != 2);
			rdbtnCustom.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Uses the spinner's current value, from 2 to 36, as the input base. Passing
					// false leaves the stored custom input base untouched.
					setInputBase((Integer) customBase.getValue(), false);
				}
			});
		}
		return rdbtnCustom;
	}

	private JLabel getLblInput() {
		if (lblInput == null) {
			lblInput = new JLabel("Input:");
		}
		return lblInput;
	}

	private JLabel getLblOutput() {
		if (lblOutput == null) {
			lblOutput = new JLabel("Output:");
		}
		return lblOutput;
	}

	private JRadioButton getRdbtnHex_1() {
		if (rdbtnHex_1 == null) {
			rdbtnHex_1 = new JRadioButton("Hex");
			buttonGroup_1.add(rdbtnHex_1);
			rdbtnHex_1.setSelected(Config.getInstance().getOutputBase() == 16);
			rdbtnHex_1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setOutputBase(16, false);
				}
			});
		}
		return rdbtnHex_1;
	}

	private JRadioButton getRdbtnDec_1() {
		if (rdbtnDec_1 == null) {
			rdbtnDec_1 = new JRadioButton("Dec");
			buttonGroup_1.add(rdbtnDec_1);
			rdbtnDec_1.setSelected(Config.getInstance().getOutputBase() == 10);
			rdbtnDec_1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setOutputBase(10, false);
				}
			});
		}
		return rdbtnDec_1;
	}

	private JRadioButton getRdbtnOct_1() {
		if (rdbtnOct_1 == null) {
			rdbtnOct_1 = new JRadioButton("Oct");
			buttonGroup_1.add(rdbtnOct_1);
			rdbtnOct_1.setSelected(Config.getInstance().getOutputBase() == 8);
			rdbtnOct_1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setOutputBase(8, false);
				}
			});
		}
		return rdbtnOct_1;
	}

	private JRadioButton getRdbtnBin_1() {
		if (rdbtnBin_1 == null) {
			rdbtnBin_1 = new JRadioButton("Bin");
			buttonGroup_1.add(rdbtnBin_1);
			rdbtnBin_1.setSelected(Config.getInstance().getOutputBase() == 2);
			rdbtnBin_1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setOutputBase(2, false);
				}
			});
		}
		return rdbtnBin_1;
	}

	private JRadioButton getRdbtnCustom_1() {
		if (rdbtnCustom_1 == null) {
			rdbtnCustom_1 = new JRadioButton("");
			buttonGroup_1.add(rdbtnCustom_1);
			int base = Config.getInstance().getOutputBase();
			rdbtnCustom_1.setSelected(base != 16 && base != 10 && base != 8 && base != 2);
			rdbtnCustom_1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Output counterpart of the custom input button; it reads customBase_1
					// instead.
					setOutputBase((Integer) customBase_1.getValue(), false);
				}
			});
		}
		return rdbtnCustom_1;
	}

	private JSpinner getCustomBase_1() {
		if (customBase_1 == null) {
			customBase_1 = new JSpinner();
			// Base values run from 2 to 36 in steps of 1, starting at 10 until init loads the
			// stored custom output base.
			customBase_1.setModel(new SpinnerNumberModel(10, 2, 36, 1));
			Util.applySelectOnFocus(customBase_1);
			customBase_1.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (lock) {
						return;
					}
					// Editing the spinner selects its custom radio button first. setSelected fires
					// no ActionListener, so setOutputBase runs only once, with isCustom true so
					// the value is also stored as the custom output base.
					rdbtnCustom_1.setSelected(true);
					setOutputBase((Integer) customBase_1.getValue(), true);
				}
			});
		}
		return customBase_1;
	}

	private JSpinner getCustomBase() {
		if (customBase == null) {
			customBase = new JSpinner();
			customBase.setModel(new SpinnerNumberModel(10, 2, 36, 1));
			Util.applySelectOnFocus(customBase);
			customBase.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (lock) {
						return;
					}
					// Input counterpart: selects the custom input button and saves the value both
					// as the input base and as the custom input base.
					rdbtnCustom.setSelected(true);
					setInputBase((Integer) customBase.getValue(), true);
				}
			});
		}
		return customBase;
	}

	/**
	 * This method initializes precisionSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getPrecisionSpinner() {
		if (precisionSpinner == null) {
			precisionSpinner = new JSpinner();

			// Starts at the stored precision, with a minimum of 1 and no maximum. Edition caps are
			// applied in the listener instead of the model.
			precisionSpinner.setModel(new SpinnerNumberModel(new Integer(Config.getInstance().getPrecision()), new Integer(1), null, new Integer(1)));
			((JFormattedTextField) precisionSpinner.getEditor().getComponent(0)).setColumns(2);
			Util.applySelectOnFocus(precisionSpinner);
			precisionSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(javax.swing.event.ChangeEvent e) {
					int newValue = ((Integer) precisionSpinner.getValue()).intValue();
					// Example in the free edition with a value above License.MAX_FREE_PRECISION:
					// setValue re-enters this listener with the cap, which passes the check,
					// stores the cap and fires once. Back in the outer call, newValue equals the
					// stored precision, so nothing is stored or fired a second time.
					if (License.isFreeEdition() && newValue > License.MAX_FREE_PRECISION) {
						newValue = License.MAX_FREE_PRECISION;
						precisionSpinner.setValue(newValue);
						// The limit message is deferred with invokeLater so it runs after this
						// change event has finished, not while the spinner is still handling it.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								License.isLimitedEdition("Cannot increase the computational precision to more than " + License.MAX_FREE_PRECISION + " in Free Edition!", false);
							}

						});
					} else if (License.isStandardEdition() && newValue > License.MAX_STANDARD_PRECISION) {
						// Follows the same clamp, set and deferred message steps as the branch
						// above, using the standard edition's cap.
						newValue = License.MAX_STANDARD_PRECISION;
						precisionSpinner.setValue(newValue);
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								License.isLimitedEdition("Cannot increase the computational precision to more than " + License.MAX_STANDARD_PRECISION
										+ " in Free or Standard Edition!", true);
							}

						});
					}
					// The comparison runs after clamping, so a value that clamps back to the
					// stored precision neither writes nor fires.
					if (newValue != Config.getInstance().getPrecision()) {
						Config.getInstance().setPrecision(newValue);
						fireDialogEvents(null);
					}
				}
			});
		}
		return precisionSpinner;
	}

	/**
	 * This method initializes decimalLimitSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getDecimalLimitSpinner() {
		if (decimalLimitSpinner == null) {
			decimalLimitSpinner = new JSpinner();
			// Allows a minimum of 0 decimal places, with no maximum.
			decimalLimitSpinner.setModel(new SpinnerNumberModel(new Integer(Config.getInstance().getDecimalPlaces()), new Integer(0), null, new Integer(1)));
			Util.applySelectOnFocus(decimalLimitSpinner);
			decimalLimitSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(javax.swing.event.ChangeEvent e) {
					// Unlike the checkboxes, this writes and notifies on every spinner change
					// without comparing against Config.
					Config.getInstance().setDecimalPlaces(((Integer) decimalLimitSpinner.getValue()).intValue());
					fireDialogEvents(null);
				}
			});
		}
		return decimalLimitSpinner;
	}

	/**
	 * This method initializes scientificMaxSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getScientificMaxSpinner() {
		if (scientificMaxSpinner == null) {
			scientificMaxSpinner = new JSpinner();
			// The exponent threshold has a minimum of 1 and no maximum.
			scientificMaxSpinner.setModel(new SpinnerNumberModel(new Integer(Config.getInstance().getScientificMaxE()), new Integer(1), null, new Integer(1)));
			Util.applySelectOnFocus(scientificMaxSpinner);
			scientificMaxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(javax.swing.event.ChangeEvent e) {
					Config.getInstance().setScientificMaxE(((Integer) scientificMaxSpinner.getValue()).intValue());
					fireDialogEvents(null);
				}
			});
		}
		return scientificMaxSpinner;
	}

	/**
	 * Shared by the input base buttons and the custom input spinner. isCustom is true only from
	 * the spinner, the sole path that updates the stored custom input base.
	 */
	private void setInputBase(int base, boolean isCustom) {
		Config.getInstance().setInputBase(base);
		if (isCustom) {
			Config.getInstance().setCustomInputBase(base);
		}
		// Any base other than 10, for example 16, forces combo index 2, stored as library 3. The
		// change is applied immediately, so Config and the precision spinner follow before
		// listeners are notified.
		if (base != 10) {
			mathLibraryComboBox.setSelectedIndex(2);
			applyMathLibraryChange();
		}
		fireDialogEvents(null);
	}

	/**
	 * Output mirror of setInputBase; it stores the output and custom output bases instead.
	 */
	private void setOutputBase(int base, boolean isCustom) {
		Config.getInstance().setOutputBase(base);
		if (isCustom) {
			Config.getInstance().setCustomOutputBase(base);
		}
		if (base != 10) {
			mathLibraryComboBox.setSelectedIndex(2);
			applyMathLibraryChange();
		}
		fireDialogEvents(null);
	}

	/**
	 * Keeps three things in step with the combo. Precision editing is turned off when the selected
	 * text starts with Double. Config receives the zero-based index plus one. updateMathLibrary is
	 * called last, after setMathLibrary has stored the new value.
	 */
	private void applyMathLibraryChange() {
		String library = mathLibraryComboBox.getSelectedItem().toString();
		getPrecisionSpinner().setEnabled(!library.startsWith("Double"));
		Config.getInstance().setMathLibrary(mathLibraryComboBox.getSelectedIndex() + 1);
		Config.getInstance().updateMathLibrary();
	}

}
