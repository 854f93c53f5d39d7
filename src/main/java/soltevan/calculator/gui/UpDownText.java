/*
 * Numeric spinner over BigDecimal values whose model clamps to an optional minimum and maximum,
 * can round to whole numbers, and uses null as an empty state. Each model state change fires a
 * ChangeEvent, which the spinner relays as a ValueChangeEvent to its own listener list.
 * releaseMouse feeds synthetic release events straight to the arrow buttons' mouse listeners.
 */
package soltevan.calculator.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import soltevan.calculator.gui.event.ValueChangeEvent;
import soltevan.calculator.gui.event.ValueChangeListener;
import soltevan.calculator.util.Util;

public class UpDownText extends JSpinner
{

    private static final long serialVersionUID = 1L;

    public static final int FLOAT = 1;
    public static final int INTEGER = 2;
    public BigDecimal lastValidValue = BigDecimal.ZERO;
    
    private final ArrayList<ValueChangeListener> listeners = new ArrayList<ValueChangeListener>();

    public static class SpinnerModel extends SpinnerNumberModel
    {
        
        private static final long serialVersionUID = 1L;
        /**
         * Null means no value; next and previous then offer the string "-" instead of a number.
         */
        private BigDecimal num = BigDecimal.ZERO;
        private final String nullValueStr = "-";
        private BigDecimal minimum;
        private BigDecimal maximum;
        private BigDecimal step = BigDecimal.ONE;
        private boolean isInteger = false;

        @Override
        public Object getNextValue()
        {
            // When the spinner offers "-" back to setValue, it is not a BigDecimal, so the value
            // stays null and no event fires.
            if (num == null) {
                return nullValueStr;
            }
            // Example: value 9.5, step 1, maximum 10 gives 10.5, which is clamped to 10; any
            // integer rounding happens later in setValue.
            BigDecimal nextNum = num.add(step);
            if (maximum != null && nextNum.compareTo(maximum) > 0) {
                return maximum;
            } else {
                return nextNum;
            }
        }

        @Override
        public Object getPreviousValue()
        {
            if (num == null) {
                return nullValueStr;
            }
            // Same as getNextValue but downward: value 0.5, step 1, minimum 0 gives -0.5, returned
            // as 0.
            BigDecimal prevNum = num.subtract(step);
            if (minimum != null && prevNum.compareTo(minimum) < 0) {
                return minimum;
            } else {
                return prevNum;
            }
        }

        @Override
        public Object getValue()
        {
            return num;
        }

        @Override
        public void setValue(Object newValue)
        {
            BigDecimal newNum = null;
            if (newValue instanceof BigDecimal) {
                newNum = (BigDecimal) newValue;
            }
            if (newNum != null) {
                // compareTo ignores scale, so replacing 1 with 1.0 counts as no change and fires
                // no event.
                if (num == null || newNum.compareTo(num) != 0) {
                    num = newNum;
                    if (maximum != null && num.compareTo(maximum) > 0) {
                        num = maximum;
                    } else if (minimum != null && num.compareTo(minimum) < 0) {
                        num = minimum;
                    }
                    // Rounding follows clamping; with HALF_DOWN, 2.5 becomes 2 and 2.6 becomes 3.
                    if (isInteger) {
                    	num = num.setScale(0, RoundingMode.HALF_DOWN);
                    }
                    fireStateChanged();
                }
            } else if (newNum != num) {
                num = newNum;
                fireStateChanged();
            }
        }

        @Override
        public BigDecimal getMinimum()
        {
            return minimum;
        }

        /**
         * Changing a bound does not re-clamp the current value; it applies from the next setValue
         * on.
         */
        public void setMinimum(BigDecimal minimum)
        {
            this.minimum = minimum;
        }

        @Override
        public BigDecimal getMaximum()
        {
            return maximum;
        }

        public void setMaximum(BigDecimal maximum)
        {
            this.maximum = maximum;
        }

        public void setInteger(boolean isInteger)
        {
			this.isInteger = isInteger;
		}

		public BigDecimal getStep()
        {
            return step;
        }

        /**
         * The step is used as given by next and previous, so a fractional step in integer mode
         * relies on setValue to round the result.
         */
        public void setStep(BigDecimal step)
        {
            this.step = step;
        }

    }

    public UpDownText()
    {
        // getModel and getValue cast to this model type, so they assume the model is never
        // replaced with another kind.
        super(new SpinnerModel());
        initialize();
        ((DefaultEditor) this.getEditor()).getTextField().setColumns(4);
        Util.applySelectOnFocus(UpDownText.this);
    }

    private void initialize()
    {
        // Every model state change is relayed, including clearing to null, so listeners may
        // receive a null value.
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
            	BigDecimal value = getValue();
                fireValueChangeEvents(new ValueChangeEvent(UpDownText.this,value));
            }
        });
    }

    @Override
    public BigDecimal getValue()
    {
        // The cast holds because SpinnerModel.getValue returns only a BigDecimal or null.
        return (BigDecimal) super.getValue();
    }

	public void addValueChangeListener(ValueChangeListener listener) {
		listeners.add(listener);
	}

	public void removeValueChangeListener(ValueChangeListener listener) {
		listeners.remove(listener);
	}

	public void fireValueChangeEvents(ValueChangeEvent evt) {
		// Listeners run in registration order on the calling thread; duplicates are kept, and
		// adding or removing a listener during this loop makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (ValueChangeListener vcl : listeners) {
			vcl.valueChanged(evt);
		}
	}
	
	@Override
	public SpinnerModel getModel() {
		return (SpinnerModel) super.getModel();
	}
	
	public void releaseMouse() {
		JSpinner spinner = this;
		// Only direct JButton children are handled, which covers the arrow buttons the look and
		// feel installs.
		for (int i = 0; i < spinner.getComponentCount(); i++) {
			Component c = spinner.getComponent(i);
			if(c instanceof JButton){
				releaseMouse(c);
			}
		}
	}

	private void releaseMouse(Component c) {
		MouseListener[] ls = c.getMouseListeners();
		for (int j = 0; j < ls.length; j++) {
			// Listeners are called directly rather than through the event queue, with a release at
			// (0,0), one click, no modifiers and no popup trigger.
			ls[j].mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 1, false));
		}
	}

}
