/*
 * A node of a parsed expression tree, holding its source text, an optional precomputed value,
 * unary flags for negation, percent and factorial, child nodes paired with operator bytes, and an
 * optional list of FuncInfo. Children and operators grow together through addChild, so entry i in
 * each list belongs together.
 */
package soltevan.calculator.math;

import java.util.ArrayList;

public class MathNode
{
	private final String equationStr;
	private boolean negate = false;
	private boolean percentage = false;
	private boolean factorial = false;
	/**
	 * This list always exists and stays empty for a leaf node.
	 */
	private final ArrayList<MathNode> children = new ArrayList<MathNode>(3);
	/**
	 * It stays null until the first addChild, so getOperators returns null for a leaf node and
	 * callers must check for that.
	 */
	private ArrayList<Byte> operators = null;
	/**
	 * It stays null unless setFunctions is called.
	 */
	private ArrayList<FuncInfo> functions = null;
	/**
	 * It is null for nodes built with the shorter constructors.
	 */
	private final Number value;

	public MathNode(String equationStr)
	{
		this(equationStr, false, false, false);
	}

	public MathNode(String equationStr, boolean negate, boolean percentage, boolean factorial)
	{
		this(equationStr, negate, percentage, factorial, null);
	}

	public MathNode(String equationStr, boolean negate, boolean percentage, boolean factorial, Number value) 
	{
		this.equationStr = equationStr;
		this.negate = negate;
		this.percentage = percentage;
		this.factorial = factorial;
		this.value = value;
	}
	
	public String getEquationStr() 
	{
		return equationStr;
	}
	
	public boolean isNegate()
	{
		return negate;
	}
	
	public void setNegate(boolean n)
	{
		negate = n;
	}
	
	public boolean isPercentage()
	{
		return percentage;
	}

	public ArrayList<FuncInfo> getFunctions()
	{
		return functions;
	}

	public void setFunctions(ArrayList<FuncInfo> functions)
	{
		this.functions = functions;
	}

	public void addChild(MathNode child, Byte operator)
	{
		// This is an operator-operand mix
		if(operators == null)
			operators = new ArrayList<Byte>(3);
		// Both lists are appended in the same call, so operators.get(i) always goes with
		// children.get(i); a null operator is stored as given.
		children.add(child);
		operators.add(operator);
	}
	
	
	public String toString()
	{
		return equationStr;
	}

	public boolean isFactorial()
	{
		return factorial;
	}

	public ArrayList<MathNode> getChildren()
	{
		return children;
	}

	public Number getValue()
	{
		return value;
	}

	public ArrayList<Byte> getOperators()
	{
		return operators;
	}

	public void setPercentage(boolean percentage)
	{
		this.percentage = percentage;
	}

	public void setFactorial(boolean factorial)
	{
		this.factorial = factorial;
	}
}
