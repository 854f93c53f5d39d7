/*
 * Drives evaluation of the calculator's equation panels. A singleton created by init() keeps a
 * Function for each panel, the ordered panel list, the current panel and the shared result text
 * area. calculate parses a panel's text into a MathExpression, then marks it as a function
 * definition, solves a one-unknown equation through EquationSolver, or evaluates it through
 * Evaluator, and writes the result or error text to the panel and the result area. calculateAll
 * empties Evaluator's variable and function tables and recomputes every panel in list order.
 * calculateCurrent recomputes only the current panel and widens to all panels when others may
 * depend on it.
 */
package soltevan.calculator.math;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.util.Util;

public class FunctionManager
{
	/**
	 * The done() callback in calculateAll compares the result area's text with this string, so
	 * changing it changes that comparison.
	 */
	public static final String FUNC_DEFINED = "Function Defined." ;

	/**
	 * This stays null until init() runs, and getInstance returns null before then.
	 */
	protected static FunctionManager instance = null;

	// panels and functions
	protected Map<EquationPanel, Function> functions = new HashMap<EquationPanel, Function>();
	/**
	 * List order is the order in which calculateAll evaluates panels, and
	 * isNextEquationUsingCurrentEquation looks at the entry just after the current panel.
	 */
	protected ArrayList<EquationPanel> eqPanels = new ArrayList<EquationPanel>();
	protected EquationPanel currentEqPanel = null;
	protected ArrayList<String> validVariables = null ;
	
	protected JTextArea resultTextArea;

	public static void init()
	{
		instance = new FunctionManager();
	}

	public static FunctionManager getInstance()
	{
		return instance;
	}

	protected FunctionManager()
	{
	}

	public Function get(EquationPanel p)
	{
		// An unseen panel gets a new Function that is stored and returned, so get never returns
		// null; a null panel becomes a null HashMap key.
		Function f = functions.get(p);
		if(f == null)
		{
			f = new Function(p);
			functions.put(p, f);
		}
		return f;
	}

	public int size()
	{
		return functions.size();
	}

	public void add(EquationPanel p, Function f)
	{
		functions.put(p, f);
	}

	public void remove(EquationPanel p)
	{
		functions.remove(p);
	}

	public void clear()
	{
		functions.clear();
	}

	public Collection<Function> getAll()
	{
		// This is the HashMap's live values view, so later puts and removes show through it.
		return functions.values();
	}
	
	public EquationPanel getCurrentEqPanel()
	{
		return currentEqPanel;
	}

	public Function getCurrentGraph()
	{
		// With no current panel set, this creates and stores a Function keyed by null.
		return get(currentEqPanel);
	}

	public void setCurrentEqPanel(EquationPanel p)
	{
		currentEqPanel = p;
	}

	public void calculate(EquationPanel p, boolean solve, JTextArea paneText)
	{
		// The solve flag also decides whether an error dialog is shown.
		calculate(p, solve, solve, isShowEqResult(p), paneText);
	}

	protected boolean isShowEqResult(EquationPanel p)
	{
		// This always returns true here; an override changes whether a non-function result stays
		// visible.
		return true;
	}

	public void calculate(EquationPanel p, boolean solve, boolean showErrorDialog, boolean showEqResult, JTextArea paneText)
	{
		Function f = get(p);

		JTextField resultField = p.getEqResultTextField();
		JTextField inputField = p.getEqTextField();

		// Only a checked panel with non-blank text is evaluated; otherwise its result text and its
		// expression are cleared.
		if(p.getEqCheckBox().isSelected() && !inputField.getText().trim().equals(""))
		{
			// Only the current panel writes to the shared result area; other panels pass null, so
			// initEqResult leaves the area alone for them.
			MathExpression eq = calculate(inputField, resultField, (p == getCurrentEqPanel() ? paneText : null), showErrorDialog, solve, null, f);
			f.setEquation(eq);
			// function definitions never show a result
			if(eq != null)
			{
				// A function definition always hides the result field, even when showEqResult is
				// true.
				if(eq.isFunction())
					p.setEqResultVisible(false);
				else
					p.setEqResultVisible(showEqResult);
			}
		}
		else
		{
			resultField.setText("");
			f.setEquation(null);
			if(p == getCurrentEqPanel())
				paneText.setText("");
		}
	}

	
	public MathExpression calculate(JTextField inputField, JTextField resultField, JTextArea paneText, boolean showErrorDialog, boolean solve, String eqStr, Function f)
	{
		MathExpression e = null;
		// A non-null eqStr is parsed instead of the input field's text.
		if(eqStr == null)
			eqStr = inputField.getText();
			
		String result = null;
		String errMess = null;
		try
		{
			// init the result text field.
			initEqResult(resultField, paneText, "...");

			try
			{
				// newExpression is an override point. A parse failure turns the input red and is
				// rethrown to the outer catch, which shows its message.
				e = newExpression(f, eqStr);
				if(f != null)
					f.setEquation(e);
			}
			catch(RuntimeException ex)
			{
				inputField.setForeground(Color.RED);
				throw ex;
			}

			// This point is reached only after a successful parse, so the red colour and tooltip
			// from an earlier error are reset.
			inputField.setForeground(Color.BLACK);
			inputField.setToolTipText(null);

			if(e.isFunction())
			{
				result = FUNC_DEFINED ;
			}
			else
			{
				// && binds before ||, so work happens when solving, or for a non-equation when a
				// result field exists; an equation without solve leaves result null.
				if(solve || resultField != null && !e.isEquation())
				{
					// "n/a" remains if evaluation throws NAResultException or
					// NumberFormatException, or returns null.
					result = "n/a";
					try
					{
						if(e.isEquation())
						{
							// The number of names returned decides the case: none, more than one,
							// or exactly one to solve for.
							ArrayList<String> vars = e.getNewExpressionNames() ;
							if(vars.size() == 0)
							{
								result = "No variable in equation to solve for.";
							}
							else if(vars.size() > 1)
							{
								result = "Too many variables in equation. Can only solve for one variable.";
							}
							else 
							{
								// If the equation only have 1 variable, then I solve the equation to get
								// the value of the variable.
								String var = vars.get(0);

								vars.remove(0);
								// An empty result from the solver means no root was found;
								// otherwise the expression's own result string is shown.
								if(EquationSolver.getInstance().solve(e, var, resultField, paneText).isEmpty())
									result = "No solution in this range";
								else 	
									result = e.getResultStr();
							}

						}
						else
						{
							// calculate the equation result
							Number res = Evaluator.getInstance().evaluate(e, true);
							// A non-null value is turned into display text by Util.roundCalResult.
							if(res != null)
								result = Util.roundCalResult(res);
						}
					}
					catch(NAResultException ex)
					{
						// if NAResultException occurs, the result will be "N/A" instead of exception message
						ex.printStackTrace();
					}
					catch(NumberFormatException ex)
					{
						// if NumberFormatException occurs, the result will be "N/A" instead of exception message
						ex.printStackTrace();
					}
				}
			}
			
			// display result
			if(result != null && resultField != null)
			{
				resultField.setText(result);
				resultField.setCaretPosition(0);
				resultField.setToolTipText(result);
				// e is non-null here, because a failed parse would have thrown before this point.
				e.setResultText(result);
			}

			System.out.println("Parse: " + inputField.getText() + " -> " + result);
		}
		catch(CancelException ex)
		{
			// A cancel is rethrown, but the finally block still runs and writes the empty string
			// to the field and pane.
			result = "" ;
			throw ex ;
		}
		catch(OutOfMemoryError ex)
		{
			System.err.println("FunctionManager.java - " + ex.getMessage());
			errMess = "Out of Memory!";
		}
		catch(StackOverflowError ex)
		{
			// Deep recursion is reported with the same message as running out of memory.
			System.err.println("FunctionManager.java - " + ex.getMessage());
			errMess = "Out of Memory!";
		}
		catch(Exception ex)
		{
			System.err.println("FunctionManager.java - " + ex.getMessage());
			errMess = ex.getMessage();
			// An exception without a message falls back to a generic text.
			if(errMess == null)
				errMess = "Invalid Operation!";
		}
		finally
		{
			// An error replaces any result text. The dialog opens only when a result field exists
			// and showErrorDialog is set.
			if(errMess != null && resultField != null)
			{
				resultField.setText(errMess);
				resultField.setToolTipText(errMess);
				resultField.setCaretPosition(0);
				inputField.setToolTipText(errMess);

				result = errMess;
				if(showErrorDialog)
					JOptionPane.showMessageDialog(Util.getDialogOwner(), errMess, "Invalid Input", JOptionPane.WARNING_MESSAGE);
			}
			if(e != null)
				e.setResultText(result);
			// This runs on every exit path, so the field and pane always end with the final result
			// or error text.
			initEqResult(resultField, paneText, result);
		}
		return e;
	}

	protected MathExpression newExpression(Function f, String eqStr)
	{
		return new MathExpression(eqStr, validVariables);
	}

	private void initEqResult(JTextField resultField, JTextArea paneText, String s)
	{
		if(resultField != null)
		{
			resultField.setText(s);
			resultField.setCaretPosition(0);
		}
		if(paneText != null)
		{
			// Text of 100000 characters or more turns wrapping off; null counts as short.
			boolean lineWrap = s == null || s.length() < 100000;
			paneText.setLineWrap(lineWrap);

			if(!lineWrap)
			{
				// very long results are not wrapped; keep the divider above the bottom edge
				JSplitPane p = MainPanel.getInstance().getResultSplitPane();
					// The divider is kept at least 60 pixels above the split pane's bottom edge.
					int yPos = p.getSize().height - 60;
					if(p.getDividerLocation() > yPos)
						p.setDividerLocation(yPos);
			}

			paneText.setText(s);
			paneText.setCaretPosition(0);
			paneText.repaint();
		}
	}
	
	public void calculateAll()
	{
		calculateAll(false);
	}

	public synchronized void calculateAll(boolean solve)
	{
		// Both tables are emptied first, so the recomputation starts without entries left by
		// earlier runs.
		Evaluator.getInstance().getVarTable().clear();
		Evaluator.getInstance().getFuncTable().clear();

		// The count is read once, so panels added while the loop runs are not evaluated in this
		// pass.
		int count = eqPanels.size();
		for(int i=0; i<count; i++)
		{
			EquationPanel p = eqPanels.get(i);

			// only the current equation is solved
			if(solve && p == currentEqPanel)
				calculate(p, true, resultTextArea);
			else
				calculate(p, false, resultTextArea);
		}
	}

	public void calculateAll(boolean recomputeAll, boolean insertVar, boolean showDialogAndInsertCurVar)
	{
		// The work runs through ComputeThread: compute() does the calculation, and done() then
		// moves focus; showDialogAndInsertCurVar is also passed on as the solve flag.
		ComputeThread.addNewThread(new ComputeThread(MainPanel.getInstance(), MainPanel.getInstance().getDrawButton(), MainPanel.getInstance().getGo())
		{
			protected void compute()
			{
				// if we are recompute all equations
				if(recomputeAll)
					FunctionManager.this.calculateAll(showDialogAndInsertCurVar);
				else
					FunctionManager.this.calculateCurrent(showDialogAndInsertCurVar);
				EquationPanel p = FunctionManager.this.getCurrentEqPanel();
				if(insertVar && p != null)
					MainPanel.getInstance().getEqContainer().addEquationVariables(p);
				else if(showDialogAndInsertCurVar)
					MainPanel.getInstance().getEqContainer().addEquationVariables();
				
				MainPanel.getInstance().getKeyboard().updateVarList();
			}
			
			protected void done()
			{
				String s = MainPanel.getInstance().getResultTextArea().getText();
				
				if(s.length() != 0)
				{
					char ch = s.charAt(0);
					// Focus moves on only when the result looks numeric or is a function
					// definition: "-3.5" moves it, while "Invalid Operation!" keeps it on the
					// input.
					if(showDialogAndInsertCurVar && (Character.isDigit(ch) || ch == '-' || s.equals(FUNC_DEFINED)))
						FunctionManager.this.getCurrentEqPanel().getEqTextField().transferFocus();
				}
			}
		});
	}

	public synchronized void calculateCurrent(boolean solve)
	{
		MathExpression curEq = getCurrentGraph().getEquation();
		
		calculate(currentEqPanel, solve, resultTextArea);
		
		curEq = getCurrentGraph().getEquation();
		// Everything is recomputed when the current panel defines a variable or function, or is
		// chained with its neighbour; for example, editing a variable definition refreshes the
		// panels that use it.
		if(curEq != null && (curEq.isVariable() || curEq.isFunction() || isNextEquationUsingCurrentEquation()))
			calculateAll(solve);
	}

	private boolean isNextEquationUsingCurrentEquation()
	{
		// Only two links are checked: whether the current panel uses its predecessor, and whether
		// the panel immediately after it uses the current one.
		if(getCurrentGraph().isUsingPreviousEquation())
			return true;
		else
		{
			// indexOf gives -1 when the current panel is not in the list, so i becomes 0 and the
			// first panel is checked.
			int i = eqPanels.indexOf(currentEqPanel) + 1;
			if(i < eqPanels.size())
				return get(eqPanels.get(i)).isUsingPreviousEquation();
			else
				return false;
		}
	}	

	public ArrayList<EquationPanel> getEqPanels()
	{
		return eqPanels;
	}

	public JTextArea getResultTextArea()
	{
		return resultTextArea;
	}

	public void setResultTextArea(JTextArea resultTextArea)
	{
		this.resultTextArea = resultTextArea;
	}
}
