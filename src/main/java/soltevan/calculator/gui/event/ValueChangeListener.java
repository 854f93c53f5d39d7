/*
 * One callback that receives the new value and whether it is final.
 */
package soltevan.calculator.gui.event;

public interface ValueChangeListener {

	void valueChanged(ValueChangeEvent e);
}
