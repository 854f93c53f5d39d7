/*
 * One no-argument callback; EquationSolveRange calls it after storing a changed value in Config.
 */
package soltevan.calculator.gui.event;

public interface CalculatorDialogListener {

	void calculatorDialogChanged();
}
