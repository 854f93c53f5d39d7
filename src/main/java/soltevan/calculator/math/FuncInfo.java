/*
 * Pairs a function's expression with its parameter count and memoises its results, keyed by a map
 * from parameter names to values.
 */
package soltevan.calculator.math;

import java.util.HashMap;
import java.util.Map;

public class FuncInfo
{
	private final MathExpression function;
	private final int numOfParameters;
	// results cached per set of parameter values
	private final Map<Map<String, ? extends Number>, Number> cache = new HashMap<Map<String, ? extends Number>, Number>();

	public FuncInfo(MathExpression function, int numOfParameters)
	{
		this.function = function;
		this.numOfParameters = numOfParameters;
	}

	public FuncInfo(MathExpression function)
	{
		this.function = function;
		// Without an explicit count, a function is taken to have one parameter.
		numOfParameters = 1;
	}
	
	public MathExpression getFunction()
	{
		return function;
	}

	public int getNumOfParameters()
	{
		return numOfParameters;
	}

	public void addCache(Map<String, ? extends Number> variables, Number result)
	{
		// HashMap compares map keys by their entries, so a later lookup with an equal
		// name-to-value map finds this result; a key map changed after insertion may not be found
		// again.
		cache.put(variables, result);
	}

	public Number getCache(Map<String, ? extends Number> variables)
	{
		return cache.get(variables);
	}
}
