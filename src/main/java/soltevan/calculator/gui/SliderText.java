/*
 * Labelled slider from 1 to 50, starting at 5, paired with a text field that mirrors it. Moving
 * the slider rewrites the text and fires a ValueChangeEvent, marked not final while the knob is
 * dragged. Pressing Enter or leaving the text field parses the text and moves the slider. setValue
 * changes both without firing, using the lock flag to silence the slider's listener.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import soltevan.calculator.gui.event.ValueChangeEvent;
import soltevan.calculator.gui.event.ValueChangeListener;

/**
 * A label, a slider and a text box showing one whole-number value.
 */
public class SliderText extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ArrayList<ValueChangeListener> listeners = new ArrayList<ValueChangeListener>();
	private final JSlider slider = new JSlider(1, 50, 5);
	private final JTextField textField = new JTextField(3);
	/**
	 * True only while setValue runs.
	 */
	private boolean lock = false;

	public SliderText(String label) {
		super(new BorderLayout(4, 0));
		add(new JLabel(label), BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(textField, BorderLayout.EAST);
		textField.setText(String.valueOf(slider.getValue()));

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (lock) {
					return;
				}
				textField.setText(String.valueOf(slider.getValue()));
				// The event is final only once dragging has ended.
				fireValueChangeEvents(new ValueChangeEvent(SliderText.this, getValue(), !slider.getValueIsAdjusting()));
			}
		});
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyText();
			}
		});
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				applyText();
			}
		});
	}

	private void applyText() {
		try {
			// Text that cannot be parsed is replaced by the slider's current value.
			BigDecimal value = new BigDecimal(textField.getText().trim());
			// compareTo ignores scale, so "5.0" when the value is 5 fires nothing.
			if (value.compareTo(getValue()) != 0) {
				setValue(value);
				// The event carries the slider's resulting value: "7.9" gives 7, and "80" gives 50
				// because the slider's model keeps values within 1..50.
				fireValueChangeEvents(new ValueChangeEvent(this, getValue(), true));
			}
		} catch (NumberFormatException e) {
			textField.setText(String.valueOf(slider.getValue()));
		}
	}

	public BigDecimal getValue() {
		// Always a whole number, since it comes from the slider.
		return new BigDecimal(slider.getValue());
	}

	/** Sets the value without firing an event. */
	public void setValue(BigDecimal value) {
		lock = true;
		// intValue truncates, so 7.9 becomes 7.
		slider.setValue(value.intValue());
		textField.setText(String.valueOf(slider.getValue()));
		lock = false;
	}

	public void addValueChangeListener(ValueChangeListener listener) {
		listeners.add(listener);
	}

	private void fireValueChangeEvents(ValueChangeEvent evt) {
		for (ValueChangeListener l : listeners) {
			l.valueChanged(evt);
		}
	}
}
