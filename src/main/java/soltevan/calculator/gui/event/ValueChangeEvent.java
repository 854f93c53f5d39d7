package soltevan.calculator.gui.event;

import java.math.BigDecimal;
import java.util.EventObject;

public class ValueChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final BigDecimal value;
	private final boolean finalized;

	public ValueChangeEvent(Object source, BigDecimal value) {
		this(source, value, true);
	}

	/**
	 * @param finalized false while the value is still being adjusted (e.g. a slider being dragged)
	 */
	public ValueChangeEvent(Object source, BigDecimal value, boolean finalized) {
		super(source);
		this.value = value;
		this.finalized = finalized;
	}

	public BigDecimal getValue() {
		return value;
	}

	public boolean isFinalized() {
		return finalized;
	}
}
