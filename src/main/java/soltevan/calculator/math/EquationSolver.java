/*
 * Finds the real roots of an expression in one variable. It samples the expression at fixed steps
 * across a configured range and bisects each interval where the sign changes. Each root goes to
 * addSolution, which drops duplicates and appends the rounded value to the optional field, the
 * optional log and the expression's result text. Every evaluation goes through f, which binds the
 * variable in the Evaluator singleton's variable table, so that singleton must be set before solve
 * runs.
 */
package soltevan.calculator.math;

import java.util.LinkedList;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import soltevan.calculator.MainPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

/**
 * Equation solver implemented by numerical method (stepping and bisection)
 */
public class EquationSolver<T extends Number> {

	private static EquationSolver<? extends Number> instance;

	public static EquationSolver<? extends Number> getInstance() {
		return instance;
	}

	public static void setInstance(EquationSolver<? extends Number> instance) {
		EquationSolver.instance = instance;
	}

	/**
	 * Solve equation to find x
	 * 
	 * @param rightExpr - right side expression
	 * @param varName - variable name in x
	 * @param target - the UI text field to display the result
	 */
	public LinkedList<Number> solve(MathExpression rightExpr, String varName, JTextField target, JTextArea log) throws NAResultException {
		LinkedList<Number> res = new LinkedList<Number>();
		MathLib math = Evaluator.getInstance().getMath();

		Number xEnd = math.createNumber(Config.getInstance().getSolveEquationRangeTo());
		Number xStart = math.createNumber(Config.getInstance().getSolveEquationRangeFrom());
		Number x = xStart;
		Number dx = math.createNumber(Config.getInstance().getSolveEquationStepSize());
		Number zero = math.zero();
		Number one = math.one();
		Number two = math.createNumber("2");

		// Grid point k is computed as xStart + dx * k instead of by adding dx repeatedly, so
		// rounding error does not build up. For example, xStart = -10, dx = 0.5 and k = 3 give
		// -8.5.
		Number factor = one;
		Number lf = f(rightExpr, varName, (T) x);
		//Check for solution f(x)==0
		if (math.compare(lf, zero) == 0) {
			addSolution(res, varName, (T) x, target, log, rightExpr);
			// The start point is itself a root, so the first sample compared is xStart + 2 * dx.
			factor = math.add(factor, one);
		}

		//Init progres bar
		MainPanel.getInstance().initProgressBar(true, "Solving equation...", math.divide(math.subtract(xEnd, xStart), dx).intValue());
		// The progress bar was sized to the step count, truncated to int: a range of -10 to 10
		// with step 0.5 gives 40.
		try {
			//Iterate
			while (math.compare(x, xEnd) < 0) {
				MainPanel.getInstance().progress();
				Number xi1 = math.add(xStart, math.multiply(dx, factor));
				factor = math.add(factor, one);

				try {
					// f holds the value at the lower sample x, and lf the value at the upper
					// sample xi1.
					Number f = lf;
					lf = f(rightExpr, varName, (T) xi1);
					//Check for solution f(x)==0
					if (math.compare(lf, zero) == 0) {
						addSolution(res, varName, (T) xi1, target, log, rightExpr);
						// After an exact zero, the upper sample jumps one more grid step and is
						// re-evaluated, so the zero is not one side of the next sign test.
						factor = math.add(factor, one);
						xi1 = math.add(xStart, math.multiply(dx, math.createNumber("" + factor)));
						lf = f(rightExpr, varName, (T) xi1);
					}

					//Find zero cut
					else if ((math.compare(f, zero) < 0) != (math.compare(lf, zero) < 0)) {
						//Iterative root find
						Number x0 = x;
						// Reached only when exactly one of the two samples is negative; a zero
						// lower sample next to a positive one does not count.
						Number x1 = xi1;
						Number xi = x;
						// If f(x0) and f(xi) share a sign, the root is in the upper half;
						// otherwise it is in the lower half. The loop stops on an exact zero, or
						// once the midpoint equals an endpoint and the number type cannot split
						// the interval further.
						while (math.compare(x1, x0) != 0) {
							//Calculate new xi by half interval method
							xi = math.divide(math.add(x1, x0), two);
							Number fi = f(rightExpr, varName, (T) xi);
							int sign = math.compare(math.multiply(f(rightExpr, varName, (T) x0), fi), zero);
							if (sign > 0) {
								if (math.compare(x0, xi) != 0) {
									x0 = xi;
									continue;
								}
							} else if (sign < 0 && math.compare(x1, xi) != 0) {
								x1 = xi;
								continue;
							}
							break;
						}
						addSolution(res, varName, (T) xi, target, log, rightExpr);
					}
				} catch (CancelException e) {
					// Cancellation ends the whole search, and the finally block still closes the
					// progress bar. Any other exception only skips this step.
					throw e;
				} catch (Exception e) {
					//Show error but continue
					e.printStackTrace();
				}

				x = xi1;
			}
		} finally {
			MainPanel.getInstance().initProgressBar(false, null, 0);
		}

		//Remove the remaining new line
		String resTxt = rightExpr.getResultStr();
		// A leading three dots plus newline (four characters) is stripped from the result text and
		// from the log.
		if (resTxt.startsWith("...\n"))
			rightExpr.setResultText(resTxt.substring(4));
		if (log != null && log.getText().startsWith("...\n")) {
			try {
				log.getDocument().remove(0, 4);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	private void addSolution(LinkedList<Number> res, String varName, T xi, JTextField target, JTextArea log, MathExpression rightExpr) {
		// Duplicates are found with equals, so only an identical value is skipped; for BigDecimal,
		// equals also compares scale.
		if (res.contains(xi))
			return;
		res.add(xi);

		String resText = varName + " = " + Util.roundCalResult(xi);
		if (target != null) {
			try {
				target.getDocument().insertString(target.getText().length(), "\n", null);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			try {
				target.getDocument().insertString(target.getText().length(), resText, null);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		if (log != null) {
			// The log gets a separator only when it already has text, while the target field gets
			// a newline before every solution.
			if (!log.getText().isEmpty()) {
				try {
					log.getDocument().insertString(log.getText().length(), "\n", null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			try {
				log.getDocument().insertString(log.getText().length(), resText, null);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		String resTxt = rightExpr.getResultStr();
		if (!resTxt.trim().equals(""))
			resText = "\n" + resText;
		rightExpr.setResultText(resTxt + resText);
	}

	private T f(MathExpression right, String name, T x) throws NAResultException {
		Evaluator<? extends Number> evaluator = Evaluator.getInstance();
		@SuppressWarnings("unchecked")
		Map<String, T> varTable = (Map<String, T>) evaluator.getVarTable();
		// The previous binding is restored in finally, even when evaluation throws, so the
		// variable ends as it was, or absent if it had no value.
		T stored = varTable.get(name);
		try {
			varTable.put(name, x);
			// storeAnswer is false, so the "~" answer entry is not overwritten at each sample.
			return (T) evaluator.evaluate(right, false);
		} finally {
			if (stored == null)
				varTable.remove(name);
			else
				varTable.put(name, stored);
		}
	}
}
