/*
 * Evaluates parsed MathNode trees to numbers of type T, with a MathLib doing the arithmetic and a
 * shared table holding named values. The private recursive evaluate resolves leaves from literals,
 * parameters, variables or parameterless library functions. A single-child node applies a custom
 * function block or a built-in operator chosen by byte code, and a multi-child node folds its
 * children with binary operators. Trigonometric functions read the angle unit from Config on each
 * call.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;

public class Evaluator<T extends Number> {

	/**
	 * Angle unit codes matched against Config.getAngleUnit(); any other value leaves angles
	 * unconverted.
	 */
	public static final int ANGLE_RADIAN = 1;
	public static final int ANGLE_DEGREE = 2;
	public static final int ANGLE_GRADIAN = 3;

	/**
	 * Singleton instance
	 */
	private static Evaluator<? extends Number> instance;

	public static void setInstance(Evaluator<? extends Number> instance) {
		Evaluator.instance = instance;
	}

	public static Evaluator<? extends Number> getInstance() {
		return instance;
	}

	/**
	 * getVarTable returns this map itself, and EquationSolver binds its variable here while
	 * solving; "~" holds the last stored answer.
	 */
	private final Map<String, T> varTable = new HashMap<String, T>();
	private final Map<String, ArrayList<FuncInfo>> funcTable = new HashMap<String, ArrayList<FuncInfo>>();
	private final MathLib<T> math;

	public Map<String, T> getVarTable() {
		return varTable;
	}

	public Map<String, ArrayList<FuncInfo>> getFuncTable() {
		return funcTable;
	}

	public Evaluator(MathLib<T> math) {
		this.math = math;
	}

	public MathLib<T> getMath() {
		return math;
	}

	public T evaluate(MathExpression exp, boolean storeAnswer) throws NAResultException {
		T result = evaluate(exp.getExpression(), null);

		// A null result, from an unlisted built-in operator code, is not stored.
		if (result != null) {
			if (storeAnswer)
				varTable.put("~", result);
			if (exp.isVariable())
				varTable.put(exp.getName(), result);
		}

		return result;
	}

	/**
	 * @throws NAResultException if the node is missing, a variable has no value or no function block applies
	 */
	private T evaluate(MathNode expRoot, Map<String, T> paramMap) throws NAResultException {
		if (expRoot == null)
			throw new NAResultException();

		T result = null;
		// Leaf lookup order is literal, then function parameter, then variable, then parameterless
		// library function. For example, with x = 5 stored and parameter x = 2, x + 1 inside the
		// function gives 3.
		if (expRoot.getChildren().size() == 0) {
			//Variable
			if (expRoot.getValue() != null)
				result = (T) expRoot.getValue();
			else {
				//Function parameter has higher priority than variable
				if (paramMap != null)
					result = paramMap.get(expRoot.getEquationStr());
				if (result == null && varTable != null)
					result = varTable.get(expRoot.getEquationStr());
				if (result == null) {
					//Function without parameter
					LibraryInfo li = LibraryDB.getInstance().getFunction(expRoot.getEquationStr());
					// The definition is read as the text after its first '=', so "g=2*pi" yields
					// the body "2*pi", which is parsed and evaluated as a new expression.
					if (li != null)
						result = evaluate(new MathExpression(li.getFunctions().substring(li.getFunctions().indexOf('=') + 1)), false);
				}
				if (result == null)
					throw new NAResultException("Missing value for '" + expRoot.getEquationStr() + "' variable!");
			}
		} else {
			MathNode firstNode = expRoot.getChildren().get(0);
			// For one-argument functions this value is the argument. Multi-argument built-ins such
			// as max and atan2 instead evaluate the argument nodes held as children of this first
			// child.
			result = evaluate(firstNode, paramMap);

			if (expRoot.getChildren().size() == 1) {
				if (expRoot.getFunctions() != null) {//Custom function
					boolean conditionPassed = false;
					// Blocks are tried in order and the first passing one is used. Parameters are
					// evaluated in the caller's parameter map, so nested calls see outer
					// parameters.
					for (FuncInfo fi : expRoot.getFunctions()) {
						MathExpression funcUnit = fi.getFunction();

						//Prepare parameter map
						Map<String, T> parameters = new HashMap<String, T>();
						// The first parameter takes the first child's value; parameter i takes
						// child i of the first child.
						parameters.put(funcUnit.getParamList().get(0), result);//First parameter
						for (int i = 1; i < funcUnit.getParamList().size(); i++)//Rest parameters
							parameters.put(funcUnit.getParamList().get(i), evaluate(firstNode.getChildren().get(i), paramMap));

						//First block without condition
						if (funcUnit.getCondition() == null)
							conditionPassed = true;
						//Condition test
						else if (evaluate(funcUnit.getCondition(), parameters).intValue() != 0)
							conditionPassed = true;

						// Set when the block has no condition or the condition's intValue is
						// non-zero, so a condition worth 0.5 fails and -1 passes.
						if (conditionPassed) {
							if (funcUnit.getExpression() == null)
								throw new NAResultException();
							else {
								//Function caching
								T r = (T) fi.getCache(parameters);
								if (r == null) {
									r = evaluate(funcUnit.getExpression(), parameters);
									fi.addCache(parameters, r);
								}
								result = r;
							}
							break;
						}
					}
					if (!conditionPassed)
						throw new NAResultException();
				} else {//System function
					//Currently in built-in functions the nth children is used as (n-1)th parameter for evaluation
					//So it always has only one child node for single parameter function
					T r = null;
					// Only the first operator code is read; an unlisted code leaves r null, which
					// becomes the node's result.
					byte operator = expRoot.getOperators().get(0);
					switch (operator) {
						case 30://asin
							// Inverse trig results come back in radians and are converted to the
							// configured unit.
							r = getDisplayAngle(math.asin(result));
							break;
						case 31://acos
							r = getDisplayAngle(math.acos(result));
							break;
						case 32://atan2
							r = getDisplayAngle(math.atan2(evaluate(firstNode.getChildren().get(0), paramMap), evaluate(firstNode.getChildren().get(1), paramMap)));
							break;
						case 33://atan
							r = getDisplayAngle(math.atan(result));
							break;
						case 34://exp
							r = math.exp(result);
							break;
						case 35://log10
							r = math.log(result, math.ten());
							break;
						case 36://log
							r = math.log(result);
							break;
						case 37://abs
							r = math.abs(result);
							break;
						case 38: {//nth root
							// The first argument is the degree and the second the radicand, so
							// root(3, 8) calls math.root(8, 3).
							T root = evaluate(firstNode.getChildren().get(0), paramMap);
							T input = evaluate(firstNode.getChildren().get(1), paramMap);
							r = math.root(input, root);
							break;
						}
						case 39://sqrt
							r = math.root(result, math.createNumber("2"));
							break;
						case 40://ceiling
							r = math.ceiling(result);
							break;
						case 41://floor
							r = math.floor(result);
							break;
						case 42://max
							r = math.max(evaluate(firstNode.getChildren().get(0), paramMap), evaluate(firstNode.getChildren().get(1), paramMap));
							break;
						case 43://min
							r = math.min(evaluate(firstNode.getChildren().get(0), paramMap), evaluate(firstNode.getChildren().get(1), paramMap));
							break;
						case 44://int
							r = math.integer(result);
							break;
						case 45://round
							r = math.round(result);
							break;
						case 46://signum
							r = math.signum(result);
							break;
						case 47://sinh
							r = math.sinh(result);
							break;
						case 48://cosh
							r = math.cosh(result);
							break;
						case 49://tanh
							r = math.tanh(result);
							break;
						case 50: {//Fractional part
							T absInput = math.abs(result);
							// The sign is dropped: -2.75 gives 2.75 - 2 = 0.75.
							r = math.subtract(math.abs(result), math.integer(absInput));
							break;
						}
						case 51://random
							r = math.random();
							break;
						case 52://sin
							// The input is converted to radians before the library call.
							r = math.sin(getRadianAngle(result));
							break;
						case 53://cos
							r = math.cos(getRadianAngle(result));
							break;
						case 54://tan
							r = math.tan(getRadianAngle(result));
							break;
						case 127://Plain value
							r = result;
							break;
					}
					result = r;
				}
			} else {
				// Operators apply strictly left to right, with operator i-1 joining children i-1
				// and i. Children 2, 3, 4 with + and * give (2 + 3) * 4 = 20.
				for (int i = 1; i < expRoot.getChildren().size(); i++) {
					// Comparison and logic operators compare double values, whatever T is.
					double val1 = result.doubleValue();
					T nextVal = evaluate(expRoot.getChildren().get(i), paramMap);
					boolean condition = false;
					byte operator = expRoot.getOperators().get(i - 1);
					switch (operator) {
						case 10://plus
							result = math.add(result, nextVal);
							break;
						case 11://minus
							result = math.subtract(result, nextVal);
							break;
						case 12://multiply
							result = math.multiply(result, nextVal);
							break;
						case 13://divide
							result = math.divide(result, nextVal);
							break;
						case 14: {//power
							boolean isTreatedAsRoot = false;
							try {
								MathNode exp = expRoot.getChildren().get(i);
								// An exponent node shaped exactly as 1 / n, with no flags, goes
								// through root, so 8^(1/3) calls root(8, 3). A runtime exception
								// while inspecting the node falls back to pow, but one thrown by
								// root is rethrown.
								if (exp.getChildren().size() == 2 && exp.getOperators().get(0) == 13 && !exp.isNegate() && !exp.isPercentage() && !exp.isFactorial()
										&& exp.getChildren().get(0).getValue().equals(BigDecimal.ONE)) {
									isTreatedAsRoot = true;
									result = math.root(result, evaluate(exp.getChildren().get(1), paramMap));
								}
							} catch (RuntimeException e) {
								if (isTreatedAsRoot)
									throw e;
							}
							if (!isTreatedAsRoot)
								result = math.pow(result, nextVal);
							break;
						}
						case 15://greater or equal
							// Comparisons yield one for true and zero for false.
							result = val1 >= nextVal.doubleValue() ? math.one() : math.zero();
							break;
						case 16://greater
							result = val1 > nextVal.doubleValue() ? math.one() : math.zero();
							break;
						case 17://less or equal
							result = val1 <= nextVal.doubleValue() ? math.one() : math.zero();
							break;
						case 18://not equal
							result = (val1 != nextVal.doubleValue()) ? math.one() : math.zero();
							break;
						case 19://less
							result = val1 < nextVal.doubleValue() ? math.one() : math.zero();
							break;
						case 20://equal
							result = (val1 == nextVal.doubleValue()) ? math.one() : math.zero();
							break;
						case 21://and
							// A value counts as true only at 1.0 or more, so 0.9 and 1 gives zero.
							// Both operands were already evaluated, so nothing short-circuits.
							condition = val1 >= 1.0 && nextVal.doubleValue() >= 1.0;
							result = condition ? math.one() : math.zero();
							break;
						case 22://or
							condition = val1 >= 1.0 || nextVal.doubleValue() >= 1.0;
							result = condition ? math.one() : math.zero();
							break;
					}
				}
			}
		}

		// Flags apply as factorial, then negate, then percent. Value 3 flagged for negate and
		// factorial gives -6, and 50 flagged as percent gives 0.5.
		if (expRoot.isFactorial())
			result = math.factorial(result);
		if (expRoot.isNegate())
			result = math.neg(result);
		if (expRoot.isPercentage())
			result = math.divide(result, math.createNumber("100"));

		return result;
	}

	private T getRadianAngle(T angle) {
		// Degrees and gradians are scaled by pi/180 and pi/200, so 90 degrees or 100 gradians both
		// give pi/2.
		switch (Config.getInstance().getAngleUnit()) {
			case ANGLE_RADIAN:
				return angle;
			case ANGLE_DEGREE:
				return math.divide(math.multiply(angle, math.pi()), math.createNumber("180"));
			case ANGLE_GRADIAN:
				return math.divide(math.multiply(angle, math.pi()), math.createNumber("200"));
		}
		return angle;
	}

	private T getDisplayAngle(T angle) {
		// Reverses getRadianAngle: pi/2 radians shows as 90 in degrees or 100 in gradians.
		switch (Config.getInstance().getAngleUnit()) {
			case ANGLE_RADIAN:
				return angle;
			case ANGLE_DEGREE:
				return math.divide(math.multiply(angle, math.createNumber("180")), math.pi());
			case ANGLE_GRADIAN:
				return math.divide(math.multiply(angle, math.createNumber("200")), math.pi());
		}
		return angle;
	}
}
