/*
 * Receives DialogEvents; extending EventListener lets it be kept in an EventListenerList.
 */
package soltevan.calculator.gui.event;

import java.util.EventListener;

public interface DialogListener extends EventListener {

	void dialogEventOccurred(DialogEvent e);
}
