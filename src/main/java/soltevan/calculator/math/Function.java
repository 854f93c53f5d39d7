/*
 * Ties an equation panel to its parsed expression. Result text is read from and written to the
 * expression when one is set, and otherwise goes directly to the panel's result field.
 */
package soltevan.calculator.math;

import soltevan.calculator.gui.EquationPanel;

public class Function
{
	protected MathExpression equation;
	protected EquationPanel eqPanel;

	public Function(EquationPanel p)
	{
		eqPanel = p;
	}

	public MathExpression getEquation()
	{
		return equation;
	}

	public void setEquation(MathExpression e)
	{
		equation = e;
	}
	
	public EquationPanel getEqPanel()
	{
		return eqPanel;
	}

	public String getResultStr()
	{
		return equation == null ? eqPanel.getEqResultTextField().getText() : equation.getResultStr() ;
	}
	
	public void setResultStr(String s)
	{
		if(equation == null)
			eqPanel.getEqResultTextField().setText(s);
		else
			equation.setResultText(s);
	}

	public boolean isUsingPreviousEquation()
	{
		// A Function with no expression counts as not using the previous equation.
		return equation != null && equation.isUsingPreviousEquation();
	}
}
