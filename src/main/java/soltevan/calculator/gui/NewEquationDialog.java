/*
 * Runs a modal dialog that builds an equation from a left side, a relation from a combo box, and
 * either a typed right side in flexible mode or a fixed zero in simple mode. Each edit to either
 * side starts a quiet recalculation via ComputeThread, whose compute passes the composed string to
 * FunctionManager.calculate with the result area as output. Enter in a field or the Recalculate
 * button runs it with error pop-ups. init fills the two sides by splitting the current graph's
 * equation at its first '=' and shows the dialog; OK writes the composed string into the current
 * equation panel's text field and hides the dialog. Components are built on first use by getter
 * methods, started from getJContentPane in initialize.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Util;

public class NewEquationDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel leftSideLabel = null;
	private JTextField leftSideTextField = null;
	private JComboBox<String> equalComboBox = null;
	private JLabel rightSideLabel = null;
	private JTextField rightSideTextField = null;
	private JLabel simpleRightSideLabel = null;
	private JLabel zeroLabel = null;
	private JRadioButton simpleRadioButton = null;
	private JPanel jPanel = null;
	private JRadioButton flexibleRadioButton = null;
	private JTextArea resultTextArea = null;
	private JScrollPane resultScrollPane = null;
	/**
	 * Placed in grid row 5 between the result panel and the button row.
	 */
	private EquationSolveRange equationSolveRange = null;
	private JPanel jPanel1 = null;
	private JButton recalculateButton = null;
	private JPanel jPanel2 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	/**
	 * This is the default constructor
	 */
	public NewEquationDialog()
	{
		super(Util.getDialogOwnerAsJFrame(), true);
		// Builds every component, so fields read directly elsewhere, such as simpleRadioButton,
		// are non-null once the constructor returns.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(300, 350);
		this.setTitle("Solve Equation");
		this.setContentPane(getJContentPane());
		// Puts the caret in the left-side field once the window is open, since focus requests made
		// before that may not take effect.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				getLeftSideTextField().requestFocusInWindow();
			}
		});
		Util.centerizeDialog(this);
	}

	/**
	 * The dialog is reused: each call syncs the visible widgets with the selected mode, then
	 * refills and shows it. Because the dialog is modal, setVisible(true) blocks until OK or
	 * Cancel hides it.
	 */
	public void init()
	{
		try
		{
			// Called first because the mode widgets are all visible until updateMode first runs.
			updateMode();
			MathExpression mathExpr = FunctionManager.getInstance().getCurrentGraph().getEquation();
			if (mathExpr != null)
			{
				String eq = mathExpr.getEquationStr();
				// Example: "x^2=4" puts "x^2" in the left field and "4" in the right field, and
				// each setText fires the document listeners, so a quiet calculation runs. With no
				// '=' both fields keep their earlier text.
				int idx = eq.indexOf('=');
				if (idx != -1)
				{
					getLeftSideTextField().setText(eq.substring(0, idx));
					getRightSideTextField().setText(eq.substring(idx + 1, eq.length()));
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only printed; the dialog is still shown.
			e.printStackTrace();
		}
		this.setVisible(true);
	}

	/**
	 * Simple mode hides the right-side label and field and shows the "0" label in column 3.
	 * Flexible mode does the reverse.
	 */
	private void updateMode()
	{
		boolean simple = simpleRadioButton.isSelected();
		rightSideLabel.setVisible(!simple);
		rightSideTextField.setVisible(!simple);
		simpleRightSideLabel.setVisible(simple);
		zeroLabel.setVisible(simple);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		// Rows: 0 mode radio buttons, 1 labels, 2 left field, relation, right field and zero
		// label, 3 Recalculate, 4 result panel taking all extra height, 5 solve range, 6 Cancel
		// and OK at the right.
		if (jContentPane == null)
		{
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 0;
			gridBagConstraints20.gridwidth = 4;
			gridBagConstraints20.anchor = GridBagConstraints.EAST;
			gridBagConstraints20.gridy = 6;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridwidth = 4;
			gridBagConstraints7.gridy = 3;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.gridwidth = 4;
			gridBagConstraints11.weighty = 1.0D;
			gridBagConstraints11.gridy = 4;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 5;
			gridBagConstraints5.gridwidth = 4;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridwidth = 4;
			gridBagConstraints4.anchor = GridBagConstraints.CENTER;
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 3;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints3.gridy = 2;
			// Created here rather than in a getter, so updateMode depends on this method having
			// run.
			zeroLabel = new JLabel();
			zeroLabel.setText("0");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 3;
			gridBagConstraints2.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints2.gridy = 1;
			simpleRightSideLabel = new JLabel();
			simpleRightSideLabel.setText("Right side");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints6.gridx = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 2;
			gridBagConstraints1.gridy = 1;
			rightSideLabel = new JLabel();
			rightSideLabel.setText("Right side");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.fill = GridBagConstraints.BOTH;
			gridBagConstraints30.gridy = 2;
			gridBagConstraints30.weightx = 1.0;
			gridBagConstraints30.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints30.gridx = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 1;
			leftSideLabel = new JLabel();
			leftSideLabel.setText("Left side");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(leftSideLabel, gridBagConstraints10);
			jContentPane.add(getLeftSideTextField(), gridBagConstraints30);
			jContentPane.add(getEqualComboBox(), gridBagConstraints);
			jContentPane.add(rightSideLabel, gridBagConstraints1);
			jContentPane.add(getRightSideTextField(), gridBagConstraints6);
			jContentPane.add(simpleRightSideLabel, gridBagConstraints2);
			jContentPane.add(zeroLabel, gridBagConstraints3);
			jContentPane.add(getJPanel(), gridBagConstraints4);
			jContentPane.add(getEquationSolveRange(), gridBagConstraints5);
			jContentPane.add(getJPanel1(), gridBagConstraints11);
			jContentPane.add(getRecalculateButton(), gridBagConstraints7);
			jContentPane.add(getJPanel2(), gridBagConstraints20);
		}
		return jContentPane;
	}

	/**
	 * This method initializes leftSideTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getLeftSideTextField()
	{
		if (leftSideTextField == null)
		{
			leftSideTextField = new JTextField();
			// Each insert or removal in this field starts a quiet calculation keyed on this field.
			leftSideTextField.getDocument().addDocumentListener(new EqDocumentListener(leftSideTextField));
			// Enter recalculates and lets errors pop up.
			leftSideTextField.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					calculate((JTextField) e.getSource(), true);
				}
			});
			leftSideTextField.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					Util.processClipboardKeyEvent(e);
				}
			});
		}
		return leftSideTextField;
	}

	/**
	 * This method initializes equalComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getEqualComboBox()
	{
		if (equalComboBox == null)
		{
			equalComboBox = new JComboBox<String>();
			// The only relation offered; getEquationString joins whatever item is selected between
			// the two sides.
			equalComboBox.addItem("=");
		}
		return equalComboBox;
	}

	/**
	 * This method initializes rightSideTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getRightSideTextField()
	{
		if (rightSideTextField == null)
		{
			rightSideTextField = new JTextField();
			rightSideTextField.getDocument().addDocumentListener(new EqDocumentListener(rightSideTextField));
			rightSideTextField.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					calculate((JTextField) e.getSource(), true);
				}
			});
			rightSideTextField.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					Util.processClipboardKeyEvent(e);
				}
			});
		}
		return rightSideTextField;
	}

	/**
	 * This method initializes simpleRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getSimpleRadioButton()
	{
		if (simpleRadioButton == null)
		{
			simpleRadioButton = new JRadioButton();
			simpleRadioButton.setText("Simple mode");
			// Item events fire on both selection and deselection. Choosing flexible deselects this
			// button through the ButtonGroup, so this one listener covers both mode changes.
			simpleRadioButton.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					updateMode();
				}
			});
		}
		return simpleRadioButton;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout);
			jPanel.add(getSimpleRadioButton(), null);
			jPanel.add(getFlexibleRadioButton(), null);
			// Makes the two modes mutually exclusive.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getSimpleRadioButton());
			bg.add(getFlexibleRadioButton());
		}
		return jPanel;
	}

	/**
	 * This method initializes flexibleRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFlexibleRadioButton()
	{
		if (flexibleRadioButton == null)
		{
			flexibleRadioButton = new JRadioButton();
			flexibleRadioButton.setText("Flexible mode");
			// Flexible mode is the default, so the right-side field is shown when init first runs
			// updateMode.
			flexibleRadioButton.setSelected(true);
		}
		return flexibleRadioButton;
	}

	/**
	 * This method initializes resultTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getResultTextArea()
	{
		if (resultTextArea == null)
		{
			resultTextArea = new JTextArea();
			resultTextArea.setEditable(false);
			resultTextArea.setLineWrap(true);
		}
		return resultTextArea;
	}

	/**
	 * This method initializes resultScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getResultScrollPane()
	{
		if (resultScrollPane == null)
		{
			resultScrollPane = new JScrollPane();
			resultScrollPane.setViewportView(getResultTextArea());
		}
		return resultScrollPane;
	}

	/**
	 * This method initializes equationSolveRange
	 * 
	 * @return soltevan.calculator.gui.EquationSolveRange
	 */
	private EquationSolveRange getEquationSolveRange()
	{
		if (equationSolveRange == null)
		{
			equationSolveRange = new EquationSolveRange();
		}
		return equationSolveRange;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JPanel();
			jPanel1.setBorder(new TitledBorder("Result"));
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getResultScrollPane(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * Queues a calculation through ComputeThread, which is given the content pane, the Recalculate
	 * button and its label. Document edits pass popErrorMsg false so typing does not raise error
	 * dialogs; Enter and Recalculate pass true.
	 */
	protected void calculate(final JTextField inputTextField, final boolean popErrorMsg)
	{
		ComputeThread.addNewThread(new ComputeThread(jContentPane, getRecalculateButton(), "Recalculate")
		{
			protected void compute()
			{
				// Reads the equation string when compute runs, so it uses the field contents at
				// that moment rather than at queue time.
				FunctionManager.getInstance().calculate(inputTextField, null, resultTextArea, true, popErrorMsg, getEquationString(), null);
			}
		});
	}

	protected String getEquationString()
	{
		// Example: left "x^2" and right "4" give "x^2=4" in flexible mode and "x^2=0" in simple
		// mode, where the right field's text is kept but ignored.
		if (simpleRadioButton.isSelected())
			return leftSideTextField.getText() + equalComboBox.getSelectedItem() + "0";
		return leftSideTextField.getText() + equalComboBox.getSelectedItem() + rightSideTextField.getText();
	}

	/**
	 * This method initializes recalculateButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRecalculateButton()
	{
		if (recalculateButton == null)
		{
			recalculateButton = new JButton();
			recalculateButton.setText("Recalculate");
			recalculateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The same button cancels: when its label is anything other than
					// "Recalculate", a click calls ComputeThread.cancel instead of starting a
					// calculation.
					if (recalculateButton.getText().equals("Recalculate"))
						calculate(getLeftSideTextField(), true);
					else
						ComputeThread.cancel();
				}
			});
		}
		return recalculateButton;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2()
	{
		if (jPanel2 == null)
		{
			jPanel2 = new JPanel();
			jPanel2.setLayout(new FlowLayout());
			jPanel2.add(getCancelButton(), null);
			jPanel2.add(getOkButton(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The dialog is only hidden, not disposed, so init can show it again with its
					// components intact.
					FunctionManager.getInstance().getCurrentEqPanel().getEqTextField().setText(getEquationString());
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Hides without writing anything back to the equation panel.
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Remembers which field it watches so the calculation is started for the field that changed.
	 */
	final class EqDocumentListener implements DocumentListener
	{
		private final JTextField textField;

		public EqDocumentListener(JTextField textField)
		{
			this.textField = textField;
		}

		/**
		 * Left empty: a plain text field reports only attribute changes here, which do not alter
		 * the equation.
		 */
		@Override
		public void changedUpdate(DocumentEvent e)
		{
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			calculate(textField, false);
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			calculate(textField, false);
		}
	}
}
