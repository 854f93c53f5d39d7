/*
 * Builds a modal dialog for defining a function from a name, a parameter list and two equation
 * fields, and shows a live result as either equation field is edited. Each keystroke in an
 * equation field queues a calculation through ComputeThread without error pop-ups, while pressing
 * Enter queues one that does show errors. Both paths and the OK button take their equation text
 * from getEquationString, so the calculation and the final result stay in step. Callers build the
 * dialog and then call init, which prefills the fields from the current graph's equation and shows
 * the dialog.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

public class NewFunctionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField leftSideTextField = null;
	private JLabel jLabel1 = null;
	private JTextField rightSideTextField = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JTextArea resultTextArea = null;
	private JScrollPane resultScrollPane = null;
	private EquationSolveRange equationSolveRange = null;
	private JPanel jPanel1 = null;
	private JButton recalculateButton = null;
	private JPanel jPanel2 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JTextField nameTextField = null;
	private JTextField paramTextField = null;


	/**
	 * This is the default constructor
	 */
	public NewFunctionDialog() {
		// The dialog is modal, so the call to setVisible in init blocks until OK or Cancel hides
		// it.
		super(Util.getDialogOwnerAsJFrame(), true);
		initialize();
	}


	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setSize(300, 350);
        this.setTitle("Define Function");
        this.setContentPane(getJContentPane());
        this.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            	// Focus is requested once the window is open, because a component that is not yet
            	// displayable cannot take focus.
            	getLeftSideTextField().requestFocusInWindow();
            }
        });
		// Centering comes after setSize and setContentPane so that it uses the dialog's final
		// size.
		Util.centerizeDialog(this);
	}


	/**
	 * Splits the current equation at its first '=' into the two fields: "f(x)=x^2" gives "f(x)"
	 * and "x^2", and "a=b=c" gives "a" and "b=c". With no '=' or no equation, the fields keep
	 * their old text. Any exception is printed and the dialog is still shown.
	 */
	public void init() {
		try {
			MathExpression expression = FunctionManager.getInstance().getCurrentGraph().getEquation();
			if (expression != null) {
				String equation = expression.getEquationStr();
				int idx = equation.indexOf('=');
				if (idx != -1) {
					// Setting the text fires the document listeners, so each prefilled field
					// queues a silent recalculation.
					getLeftSideTextField().setText(equation.substring(0, idx));
					getRightSideTextField().setText(equation.substring(idx + 1, equation.length()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setVisible(true);
	}


	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Grid rows from top to bottom: name label and name field on row 1, parameter label on 2,
		// parameter field on 3, definition label on 4, left equation field on 5, condition label
		// on 6, right equation field on 7, Recalculate on 8, result panel on 9, solve range on 10
		// and the OK/Cancel panel on 11.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints10.gridy = 3;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.gridwidth = 4;
			gridBagConstraints10.gridx = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridwidth = 4;
			gridBagConstraints8.anchor = GridBagConstraints.EAST;
			gridBagConstraints8.gridy = 11;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridwidth = 4;
			gridBagConstraints6.gridy = 8;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridwidth = 4;
			// Only the result panel has a vertical weight, so it takes all the extra height when
			// the dialog is resized.
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridy = 9;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 10;
			gridBagConstraints4.gridwidth = 4;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints3.gridy = 6;
			jLabel3 = new JLabel();
			jLabel3.setText("Function Condition");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 4;
			jLabel2 = new JLabel();
			jLabel2.setText("Function Definition");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridy = 7;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints7.gridwidth = 2;
			gridBagConstraints7.gridx = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridwidth = 4;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText("Function Parameters (seperate with comma)");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 5;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText("Function Name");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints11);
			jContentPane.add(getLeftSideTextField(), gridBagConstraints);
			jContentPane.add(jLabel1, gridBagConstraints1);
			jContentPane.add(getRightSideTextField(), gridBagConstraints7);
			jContentPane.add(jLabel2, gridBagConstraints2);
			jContentPane.add(jLabel3, gridBagConstraints3);
			jContentPane.add(getEquationSolveRange(), gridBagConstraints4);
			jContentPane.add(getJPanel1(), gridBagConstraints5);
			jContentPane.add(getRecalculateButton(), gridBagConstraints6);
			jContentPane.add(getJPanel2(), gridBagConstraints8);
			jContentPane.add(getNameTextField(), gridBagConstraints9);
			jContentPane.add(getParamTextField(), gridBagConstraints10);
		}
		return jContentPane;
	}


	/**
	 * This method initializes leftSideTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getLeftSideTextField() {
		// Two triggers feed calculate: the document listener runs on every edit with error pop-ups
		// off, and the Enter key runs with them on, so mistakes made while typing stay quiet until
		// the user commits.
		if (leftSideTextField == null) {
			leftSideTextField = new JTextField();
			leftSideTextField.getDocument().addDocumentListener(new EqDocumentListener(leftSideTextField));
			leftSideTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculate((JTextField) e.getSource(), true);
				}
			});
			
		}
		return leftSideTextField;
	}


	/**
	 * This method initializes rightSideTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getRightSideTextField() {
		if (rightSideTextField == null) {
			rightSideTextField = new JTextField();
			rightSideTextField.getDocument().addDocumentListener(new EqDocumentListener(rightSideTextField));
			rightSideTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculate((JTextField) e.getSource(), true);
				}
			});
		}
		return rightSideTextField;
	}


	/**
	 * This method initializes resultTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getResultTextArea() {
		// Read-only, because FunctionManager writes calculation output here.
		if (resultTextArea == null) {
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
	private JScrollPane getResultScrollPane() {
		if (resultScrollPane == null) {
			resultScrollPane = new JScrollPane();
			resultScrollPane.setViewportView(getResultTextArea());
		}
		return resultScrollPane;
	}

	private EquationSolveRange getEquationSolveRange() {
		if (equationSolveRange == null) {
			equationSolveRange = new EquationSolveRange();
		}
		return equationSolveRange;
	}


	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setBorder(new TitledBorder("Result"));
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getResultScrollPane(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * Update result.
	 * 
	 * @param inputTextField the edited text field
	 * @param popErrorMsg whether errors are shown to the user
	 */
	protected void calculate(final JTextField inputTextField, final boolean popErrorMsg) {
		// The Recalculate button and its label are handed to ComputeThread together with the
		// content pane; this dialog gives the button no listener of its own.
		ComputeThread.addNewThread(new ComputeThread(jContentPane, getRecalculateButton(), "Recalculate") {
			protected void compute() {
				// resultTextArea is read straight from the field. It already exists at this point
				// because building the content pane creates it through getJPanel1.
				FunctionManager.getInstance().calculate(inputTextField, null, resultTextArea, true, popErrorMsg,
						getEquationString(), null);
			}
		});
	}

	/**
	 * Protected so that a subclass can supply the equation text; calculate and the OK button both
	 * read it from here.
	 */
	protected String getEquationString() {
		return "";
	}

	/**
	 * This method initializes recalculateButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRecalculateButton() {
		if (recalculateButton == null) {
			recalculateButton = new JButton();
			recalculateButton.setText("Recalculate");
		}
		return recalculateButton;
	}


	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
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
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Copies the equation text into the text field of the current equation panel,
					// then hides the dialog, which lets init return.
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
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}


	/**
	 * This method initializes nameTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNameTextField() {
		// No listener is attached, and this class never reads the text.
		if (nameTextField == null) {
			nameTextField = new JTextField();
		}
		return nameTextField;
	}


	/**
	 * This method initializes paramTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getParamTextField() {
		if (paramTextField == null) {
			paramTextField = new JTextField();
		}
		return paramTextField;
	}

	/**
	 * Keeps the field it listens to, so calculate is told which equation field changed.
	 */
	final class EqDocumentListener implements DocumentListener {
		private final JTextField textField;

		public EqDocumentListener(JTextField textField) {
			this.textField = textField;
		}

		/**
		 * Left empty: attribute-only changes never alter the text, so they need no recalculation.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			calculate(textField, false);
		}

		public void removeUpdate(DocumentEvent e) {
			calculate(textField, false);
		}
	}

}
