/*
 * Titled panel with three rows for the equation solver's search start, end and step. Each
 * UpDownText field starts from the value stored in Config. Every change is written back to Config
 * before the registered CalculatorDialogListeners are told, so a listener reading Config sees the
 * new value. From and To step by 10. Step moves by 0.01 and has a lower bound of 0.0001.
 */
package soltevan.calculator.gui;

import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import soltevan.calculator.gui.event.CalculatorDialogListener;
import soltevan.calculator.gui.event.ValueChangeEvent;
import soltevan.calculator.gui.event.ValueChangeListener;
import soltevan.calculator.util.Config;

/**
 * The range and step the equation solver searches for roots in.
 */
public class EquationSolveRange extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ArrayList<CalculatorDialogListener> listeners = new ArrayList<CalculatorDialogListener>();

	private UpDownText fromText = null;
	private UpDownText toText = null;
	private UpDownText stepText = null;

	public EquationSolveRange() {
		// Three rows of label then field, with 4 px horizontal and 2 px vertical gaps.
		super(new GridLayout(3, 2, 4, 2));
		setBorder(new TitledBorder("Solve Equation Range"));
		add(new JLabel("From: "));
		add(getFromText());
		add(new JLabel("To: "));
		add(getToText());
		add(new JLabel("Step: "));
		add(getStepText());
	}

	public void addCalculatorDialogListener(CalculatorDialogListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners run synchronously, in the order they were added.
	 */
	private void fireCalculatorDialogChanged() {
		for (CalculatorDialogListener l : listeners) {
			l.calculatorDialogChanged();
		}
	}

	private UpDownText getFromText() {
		if (fromText == null) {
			fromText = createText(Config.getInstance().getSolveEquationRangeFrom(), BigDecimal.TEN);
			fromText.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					Config.getInstance().setSolveEquationRangeFrom(e.getValue());
					fireCalculatorDialogChanged();
				}
			});
		}
		return fromText;
	}

	private UpDownText getToText() {
		if (toText == null) {
			toText = createText(Config.getInstance().getSolveEquationRangeTo(), BigDecimal.TEN);
			toText.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					Config.getInstance().setSolveEquationRangeTo(e.getValue());
					fireCalculatorDialogChanged();
				}
			});
		}
		return toText;
	}

	private UpDownText getStepText() {
		if (stepText == null) {
			stepText = createText(Config.getInstance().getSolveEquationStepSize(), new BigDecimal("0.01"));
			// Only the step field gets a lower bound; From and To have none, so they may also be
			// negative.
			stepText.getModel().setMinimum(new BigDecimal("0.0001"));
			stepText.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					Config.getInstance().setSolveEquationStepSize(e.getValue());
					fireCalculatorDialogChanged();
				}
			});
		}
		return stepText;
	}

	private static UpDownText createText(BigDecimal value, BigDecimal step) {
		UpDownText text = new UpDownText();
		// This first setValue happens before any listener is attached, so building a field neither
		// writes back to Config nor fires an event.
		text.getModel().setStep(step);
		text.setValue(value);
		return text;
	}
}
