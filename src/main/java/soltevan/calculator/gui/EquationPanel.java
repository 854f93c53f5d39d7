package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * A panel containing all graphical elements used to define one equation in the calculator.
 */
public class EquationPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Color GRAY = new Color(.7f, .7f, .7f);
	/**
	 * Shared by all panels: the one whose fields were last highlighted yellow.
	 */
	private static EquationPanel lastEquationPanel = null;

	private List<Color> colors = null;
	private boolean isColorAlongZAxis = false;

	private Thread thread = null;

	private String[] graphVariables = null;

	private JCheckBox eqCheckBox = null;
	private JTextField eqTextField = null;
	private JTextField eqTextField1 = null;
	private JTextField eqTextField2 = null;
	private JTextField eqTextField3 = null;
	private JPanel jPanel = null;
	private JTextField eqResultTextField = null;
	private JLabel eqLabel = null;
	private JPanel eqColorPanel = null;
	private JComboBox<String> eqComboBox = null;
	private JPanel centerPanel = null;
	private JLabel eqLabel2 = null;
	private JLabel eqLabel3 = null;
	private boolean ignoreRemoveEventOnce = false;

    // Event sent when a text field is validated
	final DialogEvent event = new DialogEvent(this, 1);

	// The action listener called when an text field is validated by pressing "enter"
	final ActionListener actionListener = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			fireDialogEvent(event);
		}
	};

	// The focus listener called when a text field is focused and highlights the selected equation
	final FocusAdapter focusListener = new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			// The focused field, including min and max, becomes the active field that insertText
			// and the Ctrl shortcuts write into. Min and max select all so a new bound can be
			// typed over.
			eqTextField = (JTextField) e.getSource();
			if (eqTextField == minTextField || eqTextField == maxTextField) {
				eqTextField.selectAll();
			} else if (License.isMacOS()){
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						eqTextField.setCaretPosition(eqTextField.getCaretPosition());
					}
				});
			}
			focusThis();
		}
	};

	// Event sent when the text of a field changes
	final DialogEvent pressedEvent = new DialogEvent(this, 2);

	final MouseAdapter mouseListener = new MouseAdapter() {

        final DialogEvent doubleClickEvent = new DialogEvent(EquationPanel.this, 8);

		public void mouseReleased(MouseEvent e) {
			((JTextField) e.getSource()).requestFocusInWindow();
			// Any button other than the left one opens the copy popup after the field takes focus.
			if (e.getButton() != MouseEvent.BUTTON1) {
				CopyPopup.getInstance().show(e.getComponent(), e.getX(), e.getY());
			}
		}

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                fireDialogEvent(doubleClickEvent);
            }
        }
	};

	/**
	 * Ctrl+R inserts the square root sign. Ctrl+1 to Ctrl+3 insert the matching variable name only
	 * if that many were set. Other Ctrl keys go to clipboard handling.
	 */
	final KeyAdapter keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.isControlDown()) {
				int code = e.getKeyCode();
				if (code == KeyEvent.VK_R) {
					insertText("\u221A");
				} else if (code == KeyEvent.VK_1) {
					if (varKeys.length > 0) {
						insertText(varKeys[0]);
					}
				} else if (code == KeyEvent.VK_2) {
					if (varKeys.length > 1) {
						insertText(varKeys[1]);
					}
				} else if (code == KeyEvent.VK_3) {
					if (varKeys.length > 2) {
						insertText(varKeys[2]);
					}
				} else {
					Util.processClipboardKeyEvent(e);
				}
			}
		}
	};

	// DocumentListener called when a text field is modified
	final DocumentListener documentListener = new DocumentListener(){

		public void changedUpdate(DocumentEvent e) {}

		public void insertUpdate(DocumentEvent e) {
			fireDialogEvent(pressedEvent);
		}

		// Skips exactly one removal after the slider rewrites the text, then clears the flag;
		// insertions always fire.
		public void removeUpdate(DocumentEvent e) {
			if (!ignoreRemoveEventOnce) {
				fireDialogEvent(pressedEvent);
			} else {
				ignoreRemoveEventOnce = false;
			}
		}
	};

	protected EventListenerList listenerList = new EventListenerList();

    // Event raised when this panel gains focus
	final DialogEvent gainedEvent = new DialogEvent(this, 4);

	/**
	 * Set while the combo box is refilled so its item events are not reported.
	 */
	private boolean lock = false;

	/**
	 * Empty until setVariablesKeys is called, so Ctrl+1 to Ctrl+3 insert nothing before that.
	 */
	String[] varKeys = new String[0];

	private JPanel sliderPanel = null;
	private JSlider slider = null;
	private JTextField minTextField = null;
	private JTextField maxTextField = null;
	private JToggleButton animButton = null;

	public EquationPanel(){
		initialize();

		boolean isGC3 = License.isGC3();
		if (isGC3) {
			eqComboBox.setVisible(false);
			eqColorPanel.setVisible(false);
			eqTextField2.setVisible(false);
			eqTextField3.setVisible(false);
			sliderPanel.setVisible(false);
			minTextField.setVisible(false);
			maxTextField.setVisible(false);
			eqLabel.setVisible(false);
			eqLabel2.setVisible(false);
			eqLabel3.setVisible(false);
		}
		// Width may grow freely but height is pinned to the preferred height, so a vertical layout
		// never stretches the panel.
		setMaximumSize(new Dimension(Short.MAX_VALUE, getPreferredSize().height));
	}


	private void initialize() {
		setLayout(new BorderLayout());
		add(getJPanel(), BorderLayout.SOUTH);
		add(getCenterPanel(), BorderLayout.CENTER);
	}

	/**
	 * Adds the specified DialogListener to this panel.
	 * @param l the DialogListener to be added
	 */
	public void addDialogListener(DialogListener l) {
		listenerList.add(DialogListener.class, l);
	}

	/**
	 * Removes the specified DialogListener from this panel.
	 * @param l the DialogListener to be removed
	 */
	public void removeDialogListener(DialogListener l) {
		listenerList.remove(DialogListener.class, l);
	}

	/**
	 * Sends the specified event when this panel is validated or changed.
	 * @param e the event to be sent
	 */
	private void fireDialogEvent(DialogEvent e) {
		if (e == null) {
			e = new DialogEvent(this);
		}
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener in alternating slots, so the loop steps by
		// two and checks the class slot. A null event is replaced by a plain DialogEvent.
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i+1]).dialogEventOccurred(e);
			}
		}
	}

	/**
	 * This method initializes eqCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getEqCheckBox() {
		if (eqCheckBox == null) {
			eqCheckBox = new JCheckBox();
			eqCheckBox.setSelected(true);
			eqCheckBox.setToolTipText("Select or deselect equation (only selected equations will be evaluated)");
			eqCheckBox.setFocusable(false);
			final DialogEvent event = new DialogEvent(this, 5);
			eqCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Deselecting grays the fields; reselecting lets updateTextFieldBackColor make
					// them yellow again.
					if (!eqCheckBox.isSelected()) {
						setTextBackground(GRAY);
						eqTextField1.setForeground(Color.BLACK);
						if (License.isGC3()) {
							eqTextField2.setForeground(Color.BLACK);
							eqTextField3.setForeground(Color.BLACK);
						}
					}
					updateTextFieldBackColor();
					fireDialogEvent(event);
					focusThis();
				}
			});
		}
		return eqCheckBox;
	}

	/**
	 * Get the eqTextField that is the active textfield.
	 * @return javax.swing.JTextField
	 */
	public JTextField getEqTextField() {
		return eqTextField;
	}

	/**
	 * This method initializes eqTextField1
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getEqTextField1() {
		if (eqTextField1 == null) {
			eqTextField1 = new JTextField();
			eqTextField1.setColumns(7);

			// add listeners
			addTextFieldListeners(eqTextField1);

			// Set focus to this by default
			eqTextField = eqTextField1;
		}
		return eqTextField1;
	}

	private void addTextFieldListeners(JTextField field) {
		field.addActionListener(actionListener);
		field.addFocusListener(focusListener);
		field.addMouseListener(mouseListener);
		field.addKeyListener(keyListener);
		field.getDocument().addDocumentListener(documentListener);
	}

	private void focusThis () {
		updateTextFieldBackColor();
		fireDialogEvent(gainedEvent);
	}

	/**
	 * lastEquationPanel is shared by all panels, so only one selected equation is yellow at a
	 * time. The previous one goes back to white unless it is gray. A deselected panel is never
	 * made the last one here.
	 */
	private void updateTextFieldBackColor() {
		if (lastEquationPanel != null && (!lastEquationPanel.getTextBackground().equals(GRAY))  && eqCheckBox.isSelected()) {
			lastEquationPanel.setTextBackground(Color.WHITE);
		}
		if (eqCheckBox.isSelected()) {
			setTextBackground(Color.YELLOW);
			lastEquationPanel = this;
		}
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// Hidden 5-pixel-high spacer below the equation row.
			jPanel.setPreferredSize(new Dimension(0, 5));
			jPanel.setVisible(false);
		}
		return jPanel;
	}


	/**
	 * Inserts some text at the caret position of the current equation panel and puts focus on it.
	 *
	 * @param text The text to be inserted
	 */
	public void insertText(String text) {

		// Insert text at position
		int start = eqTextField.getSelectionStart();
		int pos = start;
		int end = eqTextField.getSelectionEnd();
		// A left arrow deletes the character before the selection
		if (text.equals("\u2190")) {
			text = "";
			// The arrow acts as backspace. With "abc" and the caret at 2, pos is 1 and the result
			// is "ac" with the caret at 1. A selection is removed together with the character
			// before it; at position 0 only the selection goes.
			pos = Math.max(0, start - 1);
		}

		String currentText = eqTextField.getText().substring(0, pos) + text;
		currentText += eqTextField.getText().substring(end);
		eqTextField.setText(currentText);
		int caretPos = pos + text.length();
		eqTextField.setCaretPosition(caretPos);
		eqTextField.requestFocusInWindow();

		// The caret is applied again after pending events, once the focus request has been
		// handled.
		if (License.isMacOS() && Config.getInstance().getLookAndFeel() == 0){
            final int caret = caretPos;
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					eqTextField.setCaretPosition(caret);
				}
			});
		}
	}

	/**
	 * This method initializes eqResultTextField
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getEqResultTextField() {
		if (eqResultTextField == null) {
			eqResultTextField = new JTextField();
			eqResultTextField.setEditable(false);
			eqResultTextField.setColumns(1);
			eqResultTextField.setBackground(this.getBackground());
			// Not focusable, so clicking the result never changes the active field; a non-left
			// click opens the copy popup.
			eqResultTextField.setFocusable(false);
			eqResultTextField.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					if (e.getButton() != MouseEvent.BUTTON1) {
						CopyPopup.getSimpleInstance().show(eqResultTextField, e.getX(), e.getY());
					}
				}
			});
		}
		return eqResultTextField;
	}

	/**
	 * Set the result of the equation to be visible if the variable is set to true or invisible if false.
	 *
	 * @param visible Defines if the result of the equation should be visible or not.
	 */
	public void setEqResultVisible(boolean visible) {
		eqResultTextField.setVisible(visible);
	}

	/**
	 * Set the color panel with color under the equation to be visible if the variable is set to true (default)
	 * or invisible if false.
	 *
	 * @param visible Defines if the color panel should be visible or not.
	 */
	public void setEqColorVisible(boolean visible) {
		eqColorPanel.setVisible(visible);
		repaint();
	}

	/**
	 * This method initializes eqColorPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getEqColorPanel() {
		if (eqColorPanel == null) {
			eqColorPanel = new JPanel(){
				private static final long serialVersionUID = 1L;
				public void paint(Graphics g) {
					super.paint(g);
					updateEqPanelColor(this, g);
				}
			};
			eqColorPanel.setLayout(new GridBagLayout());
			eqColorPanel.setBackground(new Color(238, 238, 238));
			eqColorPanel.setMinimumSize(new Dimension(10, 20));
			eqColorPanel.setPreferredSize(new Dimension(20, 20));
			eqColorPanel.setMaximumSize(new Dimension(10, 20));
			eqColorPanel.setVisible(true);
		}
		return eqColorPanel;
	}

	private void updateEqPanelColor(JPanel panel, Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Centres the 14-pixel circle; in the 20x20 preferred size it lands at 3,3.
		int x = (panel.getWidth() - 14) / 2;
		int y = (panel.getHeight() - 14) / 2;

		// colors must be set through setEqColors before this panel is painted. One color draws a
		// filled 14-pixel circle with a black outline, several draw a gradient circle without
		// outline, and an empty list draws nothing.
		if (colors.size() == 1) {
			g2d.setColor(colors.get(0));
			g2d.fillOval(x, y, 14, 14);
			g2d.setColor(Color.black);
			g2d.drawOval(x, y, 14, 14);
		} else {
			Point2D start;
			Point2D end;

			// Along Z the gradient runs from bottom to top, otherwise from left to right. Both use
			// the preferred size, not the current size.
			if (isColorAlongZAxis) {
				start = new Point2D.Float(0f, panel.getPreferredSize().height);
				end = new Point2D.Float(0f, 0f);
			} else {
				start = new Point2D.Float(0f, 0f);
				end = new Point2D.Float(panel.getPreferredSize().width, 0f);
			}

			if (colors.isEmpty()) {
				return;
			}

			float[] fractions = new float[colors.size()];

			// Fixed fractions for two colors, otherwise a signed square distribution around the middle
			if (colors.size() == 2) {
				fractions[0] = .3f;
				fractions[1] = .7f;
			} else {
				// For n colors the inner stops are .5 + sign(t) * t², with t = (i - (n-1)/2) /
				// (n-1). Five colors give .2, .4375, .5, .5625, .8. For inner stops |t| stays
				// below .5, so they stay strictly increasing inside (.25, .75), as
				// LinearGradientPaint requires.
				fractions[0] = .2f;
				for (int i=1; i<fractions.length-1; i++) {
					double signedSquare = i -  (fractions.length - 1) / 2d;
					signedSquare /= fractions.length - 1;
					signedSquare = .5 + Math.signum(signedSquare) * signedSquare * signedSquare;
					fractions[i] = (float) signedSquare;
				}
				fractions[fractions.length - 1] = .8f;
			}

		    LinearGradientPaint gradient = new LinearGradientPaint(start, end, fractions, colors.toArray(new Color[colors.size()]));

	        g2d.setPaint(gradient);
	        g2d.fillOval(x, y, 14, 14);
		}
	}

	/**
	 * Sets the list of colors of the gradient color to be drawn.
	 *
	 * @param colors A list of colors describing the color gradient.
	 * @param isColorAlongZAxis True to draw the gradient vertically, false to draw it horizontally.
	 */
	public void setEqColors(List<Color> colors, boolean isColorAlongZAxis) {
		this.colors = colors;
		this.isColorAlongZAxis = isColorAlongZAxis;
	}

	/**
	 * This method initializes eqComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	public JComboBox<String> getEqComboBox() {
		if (eqComboBox == null) {
			eqComboBox = new JComboBox<String>();
			eqComboBox.setMaximumRowCount(10);
			eqComboBox.addItem("x=");
			eqComboBox.addItem("y=");
			eqComboBox.addItem("z=");

            // Combo box changes use id 2, the same as text edits.
            final DialogEvent pressedEvent = new DialogEvent(this, 2);

			eqComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent arg0) {
					if (!lock) {
						fireDialogEvent(pressedEvent);
					}
				}
			});
		}
		return eqComboBox;
	}

	/**
	 * This method initializes centerPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			eqLabel3 = new JLabel();
			eqLabel3.setText("z= ");
			eqLabel3.setVisible(true);
			eqLabel2 = new JLabel();
			eqLabel2.setText("y= ");
			eqLabel2.setVisible(true);

			// Row 0 columns: 0 checkbox, 1 color circle, 2 combo box, 3 label, 4 equation field, 5
			// result, 6 min, 7 slider, 8 max, 9 play button, 10 slider panel. Rows 1 and 2 hold
			// the y and z labels and fields in columns 3 and 4.
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			if (License.isWinOS()) {
				gridBagConstraints7.insets = new Insets(0, 0, 2, 2);
			}
			gridBagConstraints7.weightx = 0.5D;
			gridBagConstraints7.gridx = 5;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			if (License.isWinOS()) {
				gridBagConstraints3.insets = new Insets(0, 0, 2, 2);
			}
			gridBagConstraints3.gridx = 4;
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			if (License.isWinOS()) {
				gridBagConstraints.insets = new Insets(0, 0, 2, 0);
			}
			gridBagConstraints.gridy = 0;
			centerPanel.add(getEqCheckBox(), gridBagConstraints);
			centerPanel.add(getEqTextField1(), gridBagConstraints3);
			centerPanel.add(getEqResultTextField(), gridBagConstraints7);

			boolean isGC3 = License.isGC3();
			if (isGC3) {
				eqLabel = new JLabel();
				eqLabel.setText("x= ");
				eqLabel.setVisible(true);
				GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
				gridBagConstraints5.fill = GridBagConstraints.NONE;
				if (License.isWinOS()) {
					gridBagConstraints5.insets = new Insets(0, 0, 2, 2);
				}
				gridBagConstraints5.gridx = 2;
				gridBagConstraints5.gridy = 0;
				gridBagConstraints5.weightx = 0.0;
				centerPanel.add(getEqComboBox(), gridBagConstraints5);
				GridBagConstraints gridBagConstraintsLb = new GridBagConstraints();
				gridBagConstraintsLb.gridy = 0;
				if (License.isWinOS()) {
					gridBagConstraintsLb.insets = new Insets(0, 0, 2, 2);
				}
				gridBagConstraintsLb.gridx = 3;
				centerPanel.add(eqLabel, gridBagConstraintsLb);
				GridBagConstraints minTextFieldCons = new GridBagConstraints();
				minTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
				minTextFieldCons.weightx = 0.5D;
				if (License.isWinOS()) {
					minTextFieldCons.insets = new Insets(0, 0, 2, 2);
				}
				minTextFieldCons.gridx = 6;
				minTextFieldCons.gridy = 0;
				centerPanel.add(getMinTextField(), minTextFieldCons);
				GridBagConstraints sliderCons = new GridBagConstraints();
				if (License.isWinOS()) {
					sliderCons.insets = new Insets(0, 0, 2, 2);
				}
				sliderCons.gridx = 7;
				sliderCons.gridy = 0;
				centerPanel.add(getSlider(), sliderCons);
				GridBagConstraints maxTextFieldCons = new GridBagConstraints();
				maxTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
				maxTextFieldCons.weightx = 0.5D;
				if (License.isWinOS()) {
					maxTextFieldCons.insets = new Insets(0, 0, 2, 2);
				}
				maxTextFieldCons.gridx = 8;
				maxTextFieldCons.gridy = 0;
				centerPanel.add(getMaxTextField(), maxTextFieldCons);
				GridBagConstraints animButtonCons = new GridBagConstraints();
				if (License.isWinOS()) {
					animButtonCons.insets = new Insets(0, 0, 2, 2);
				}
				animButtonCons.gridx = 9;
				animButtonCons.gridy = 0;
				centerPanel.add(getAnimButton(), animButtonCons);

				GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
				gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints4.gridy = 1;
				gridBagConstraints4.weightx = 1.0;
				if (License.isWinOS()) {
					gridBagConstraints4.insets = new Insets(0, 0, 3, 2);
				}
				gridBagConstraints4.gridx = 4;
				centerPanel.add(getEqTextField2(), gridBagConstraints4);
				GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
				gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints6.gridy = 2;
				gridBagConstraints6.weightx = 1.0;
				if (License.isWinOS()) {
					gridBagConstraints6.insets = new Insets(0, 0, 3, 2);
				}
				gridBagConstraints6.gridx = 4;
				centerPanel.add(getEqTextField3(), gridBagConstraints6);
				GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
				gridBagConstraints8.gridx = 3;
				if (License.isWinOS()) {
					gridBagConstraints8.insets = new Insets(0, 0, 2, 2);
				}
				gridBagConstraints8.gridy = 1;
				centerPanel.add(eqLabel2, gridBagConstraints8);
				GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
				gridBagConstraints9.gridx = 3;
				if (License.isWinOS()) {
					gridBagConstraints9.insets = new Insets(0, 0, 0, 2);
				}
				gridBagConstraints9.gridy = 2;
				centerPanel.add(eqLabel3, gridBagConstraints9);
				GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
				gridBagConstraints2.gridx = 1;
				if (License.isWinOS()) {
					gridBagConstraints2.insets = new Insets(0, 0, 2, 0);
				}
				// Each GridBagConstraints owns its Insets, so this changes only this cell. The -3
				// pulls the color panel 3 pixels toward the checkbox.
				gridBagConstraints2.insets.left = -3;
				gridBagConstraints2.gridy = 0;
				centerPanel.add(getEqColorPanel(), gridBagConstraints2);
				GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
				gridBagConstraints10.gridx = 10;
				gridBagConstraints10.weightx = 1;
				gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
				if (License.isWinOS()) {
					gridBagConstraints10.insets = new Insets(0, 0, 2, 0);
				}
				gridBagConstraints10.gridy = 0;
				centerPanel.add(getSliderPanel(), gridBagConstraints10);
			}
		}
		return centerPanel;
	}

	/**
	 * This method initializes eqTextField2
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getEqTextField2() {
		if (eqTextField2 == null) {
			eqTextField2 = new JTextField();

			// add listeners
			addTextFieldListeners(eqTextField2);
		}
		return eqTextField2;
	}

	/**
	 * This method initializes eqTextField3
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getEqTextField3() {
		if (eqTextField3 == null) {
			eqTextField3 = new JTextField();

			// add listeners
			addTextFieldListeners(eqTextField3);
		}
		return eqTextField3;
	}

	/**
	 * Changes the format of this equation if this equation is parametric.
	 *
	 * @param parametric Defines if the equation is parametric for updating the display accordingly.
	 * @param is3D Defines if the third parametric field is shown.
	 */
	public void setParametric(boolean parametric, boolean is3D) {
		// A non-null graphVariables needs at least two names; the third label changes only if a
		// third name exists.
		if (graphVariables != null) {
			eqLabel.setText(graphVariables[0]+"=");
			eqLabel2.setText(graphVariables[1]+"=");
		}
		if (graphVariables != null && graphVariables.length > 2) {
			eqLabel3.setText(graphVariables[2]+"=");
		}

		// The combo box is only ever hidden here; leaving parametric mode does not show it again.
		eqComboBox.setVisible(!parametric && eqComboBox.isVisible());

		eqLabel.setVisible(parametric);
		eqLabel2.setVisible(parametric);
		eqTextField2.setVisible(parametric);
		eqLabel3.setVisible(parametric && is3D);
		eqTextField3.setVisible(parametric && is3D);

		int maxHeight;
		int lines;
		if (parametric && is3D) {
			maxHeight = 87;
			lines = 3;
		} else if (parametric) {
			maxHeight = 61;
			lines = 2;
		} else {
			maxHeight = 30;
			lines = 1;
		}

		if (Config.getInstance().getLookAndFeel() == 2) {
			maxHeight += lines * 4;
		}

		// Re-pins the maximum height after fields were shown or hidden.
		int pref = getPreferredSize().height;
		setMaximumSize(new Dimension(Short.MAX_VALUE, pref));
	}

	/**
	 * Changes the format of this equation if for slider edit mode.
	 *
	 * @param sliderMode Defines if the equation is in slider edit mode for updating the display accordingly.
	 */
	public void setSliderMode(boolean sliderMode) {
		// Only the slider controls follow sliderMode both ways. The color panel, combo box, label
		// and result are hidden on entry and not shown again on exit.
		minTextField.setVisible(sliderMode);
		maxTextField.setVisible(sliderMode);
		slider.setVisible(sliderMode);
		animButton.setVisible(sliderMode);
		eqColorPanel.setVisible(eqColorPanel.isVisible() && !sliderMode);
		eqComboBox.setVisible(eqComboBox.isVisible() && !sliderMode);
		eqLabel.setVisible(eqLabel.isVisible() && !sliderMode);
		eqResultTextField.setVisible(eqResultTextField.isVisible() && !sliderMode);
	}

	/**
	 * Sets the text area background to the specified color.
	 * @param c the color of the background
	 */
	public void setTextBackground(Color c) {
		eqTextField1.setBackground(c);
		// The other fields exist only when isGC3 holds, so otherwise only the first field is
		// colored.
		if (License.isGC3()) {
			eqTextField2.setBackground(c);
			eqTextField3.setBackground(c);
			minTextField.setBackground(c);
			maxTextField.setBackground(c);
		}
	}

	/**
	 * Gets the background color of the text area.
	 * @return the background color of the text area.
	 */
	public Color getTextBackground() {
		return eqTextField1.getBackground();
	}

	/**
	 * Sets the variables that will be used to draw the graph of the equations.
	 * 
	 * @param graphVariables The array of variables used for creating the expressions.
	 */
	public void setGraphVariables(String graphVariables[]) {
		this.graphVariables = graphVariables;

		lock = true;
		// lock keeps the item events from removeAllItems and addItem from reaching listeners. The
		// items are "0=", then every v=, every v>, every v<; with x and y that makes 7 items. The
		// old index is kept while in range, otherwise the last item is chosen. An index of -1
		// clears the selection. graphVariables must not be null.
		int selectedIndex = eqComboBox.getSelectedIndex();
		eqComboBox.removeAllItems();
		eqComboBox.addItem("0=");
		
		for (String variable : graphVariables) {
			eqComboBox.addItem(variable+"=");
		}
		for (String variable : graphVariables) {
			eqComboBox.addItem(variable + ">");
		}
		for (String variable : graphVariables) {
			eqComboBox.addItem(variable + "<");
		}
		eqComboBox.setSelectedIndex(Math.min(selectedIndex, eqComboBox.getItemCount() - 1));
		lock = false;
	}

	/**
	 * Sets the variable names inserted with Ctrl+1, Ctrl+2 and Ctrl+3.
	 * 
	 * @param keys The array of variable names.
	 */
	public void setVariablesKeys(String[] keys) {
		this.varKeys = keys;
	}

	/**
	 * Sets the enabled state of this panel.
	 *
	 * @param enabled True to select this equation to be evaluated,
	 * false to deselect this equation to be ignored and not evaluated.
	 */
	public void setEqEnabled(boolean enabled) {
		getEqCheckBox().setSelected(enabled);
	}

	/**
	 * Returns the string representation (expression formula) of the equation textfield in this panel.
	 * 
	 * @return The string representation (expression formula) of the equation textfield in this panel.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Only the first field's text, even in parametric mode.
		return eqTextField1.getText();
	}


	/**
	 * This method initializes sliderPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getSliderPanel() {
		if (sliderPanel == null) {
			sliderPanel = new JPanel();
			// getSliderPanel() here returns the field just assigned, so the assignment must come
			// first.
			sliderPanel.setLayout(new BoxLayout(getSliderPanel(), BoxLayout.X_AXIS));
		}
		return sliderPanel;
	}

	/**
	 * This method initializes slider
	 *
	 * @return javax.swing.JSlider
	 */
	public JSlider getSlider() {
		if (slider == null) {
			slider = new JSlider();
			slider.setVisible(false);
			// Fixes the preferred width at 100 and keeps the default height.
			slider.setPreferredSize(new Dimension(100, slider.getPreferredSize().height));
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					System.out.println("Slider changed: "+slider.getValue()+", "+slider.getValueIsAdjusting());
					BigDecimal min, difference;
					try {
						min = new BigDecimal(minTextField.getText());
						difference = (new BigDecimal(maxTextField.getText())).subtract(min);
					} catch (NumberFormatException ex) {
						return; // min or max is not a number: the slider has no value to give
					}
					// Maps the slider position from its default 0 to 100 range onto [min, max].
					// With the default bounds -5 and 4 and the slider at 50, this gives 50/100 =
					// 0.5, then 0.5 * 9 = 4.5, then 4.5 + -5 = -0.5. Dividing by 100 always
					// terminates, so the divide without a MathContext cannot throw.
					BigDecimal value = (new BigDecimal(slider.getValue())).divide(new BigDecimal(100)).multiply(difference, Config.getInstance().getMathContext()).add(min);
					String text = eqTextField1.getText();
					// Everything up to and including the first '=' is kept and only the right side
					// is replaced, so "a=3" becomes "a=-0.5". Text without '=' gets one appended,
					// so "a" becomes "a=-0.5".
					int pos = text.indexOf('=');
					if (pos == -1) {
						text += '=';
					} else {
						text = text.substring(0, pos + 1);
					}
					text += value.toString();
					// setText on a field that already holds text reports a removal and then an
					// insertion. The flag swallows the removal, so each slider step fires a single
					// text-changed event.
					ignoreRemoveEventOnce = true;
					eqTextField1.setText(text);
					// Selects the new value after '='. When the old text had no '=', pos is -1 and
					// the selection starts at 0, covering the whole text. select clamps the end,
					// which lies one past the text.
					eqTextField1.select(pos+1, text.length()+1);
					// Moving the slider does not focus the field, so the highlight and the focus
					// event are sent here.
					if (!eqTextField1.hasFocus()) {
						focusThis();
						eqTextField1.requestFocusInWindow();
					}
				}
			});
		}
		return slider;
	}

	/**
	 * This method initializes minTextField
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getMinTextField() {
		if (minTextField == null) {
			minTextField = new JTextField();
			minTextField.setText("-5");
			minTextField.setColumns(4);

			// add listeners
			addTextFieldListeners(minTextField);
		}
		return minTextField;
	}

	/**
	 * This method initializes maxTextField
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getMaxTextField() {
		if (maxTextField == null) {
			maxTextField = new JTextField();
			maxTextField.setText("4");
			maxTextField.setColumns(4);

			// add listeners
			addTextFieldListeners(maxTextField);
		}
		return maxTextField;
	}

	/**
	 * This method initializes animButton
	 *
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getAnimButton() {
		if (animButton == null) {
			animButton = new JToggleButton();
			animButton.setVisible(false);
			animButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/play.gif")));
			if (License.isWinOS()) {
				animButton.setMargin(new Insets(2, 0, 0, 0));
			}
			animButton.setSelectedIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/pause.gif")));
			animButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent arg0) {
					if (arg0.getStateChange() == ItemEvent.SELECTED) {
						// After a quick pause and play, a thread that is still alive keeps running
						// because its loop re-checks isSelected, so no second thread is started.
						if (thread == null || !thread.isAlive()) {
							thread = new Thread() {
								public void run() {
									int incr = 1;
									// Runs until the button is deselected. Automatic cursor
									// changes stay off while animating and are switched back on
									// only when the loop ends.
									while(animButton.isSelected()) {
										ComputeThread.setCursorAutoChange(false);

										// The step reverses at either end, so the slider bounces:
										// from the default value 50 it climbs to 100, then turns
										// back down toward 0.
										if (slider.getValue() == slider.getMaximum() || slider.getValue() == slider.getMinimum()) {
											incr = -incr;
										}

                                        final int increment = incr;
                                        SwingUtilities.invokeLater(new Runnable(){
											public void run() {
												slider.setValue(slider.getValue() + increment);
											}
										});

										// Waits until the computation started by the new value has
										// finished before taking the next step; the sleep then
										// sets the pace.
										while(ComputeThread.isComputing()) {
											Thread.yield();
										}
										try {
											Thread.sleep(10);
										} catch(InterruptedException e) {
											e.printStackTrace();
										}
									}
									ComputeThread.setCursorAutoChange(true);
								}
							};
							thread.start();
						}
					}
				}
			});
		}
		return animButton;
	}
}
