/*
 * Event carrying its source and an integer command, 0 unless one is given; Keyboard sends 1 to ask
 * for recalculation.
 */
package soltevan.calculator.gui.event;

import java.util.EventObject;

public class DialogEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int command;

	public DialogEvent(Object source) {
		this(source, 0);
	}

	public DialogEvent(Object source, int command) {
		super(source);
		this.command = command;
	}

	public int getCommand() {
		return command;
	}
}
