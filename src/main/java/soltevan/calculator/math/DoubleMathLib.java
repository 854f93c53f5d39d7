/*
 * Implements the MathLib contract for double precision by unboxing the Double arguments and
 * passing them to primitive arithmetic or java.lang.Math. Results follow IEEE 754, so dividing by
 * zero gives an infinity or NaN instead of throwing. A null argument fails on unboxing, except in
 * exp.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;

import soltevan.calculator.util.Config;

public class DoubleMathLib implements MathLib<Double> {

	/**
	 * Shared instances returned by zero(), one() and ten(), so repeated calls give the same
	 * object.
	 */
	private final Double zero = new Double(0.0);
	private final Double one = new Double(1.0);
	private final Double ten = new Double(10.0);

	//==== Creating numbers ====

	public Double zero() {
		return zero;
	}

	public Double one() {
		return one;
	}

	public Double ten() {
		return ten;
	}

	public Double createNumber(String val) {
		return Double.parseDouble(val);
	}

	public Double createNumber(BigDecimal val) {
		return val.doubleValue();
	}

	//==== Basic arithmetic ====

	public Double add(Double op1, Double op2) {
		return op1 + op2;
	}

	public Double subtract(Double op1, Double op2) {
		return op1 - op2;
	}

	public Double multiply(Double op1, Double op2) {
		return op1 * op2;
	}

	public Double divide(Double op1, Double op2) {
		return op1 / op2;
	}

	//==== Advanced arithmetic ====

	public Double pow(Double op1, Double op2) {
		return Math.pow(op1, op2);
	}

	public Double exp(Double op1) {
		// A null argument returns e itself, that is, e raised to 1.
		if (op1 == null)
			return Math.E;
		else
			return Math.exp(op1);
	}

	public Double sqrt(Double op1) {
		return Math.sqrt(op1);
	}

	public Double root(Double op1, Double op2) {
		return Math.pow(op1, 1 / op2);
	}

	//==== Trigonometry ====

	public Double sin(Double op1) {
		return Math.sin(op1);
	}

	public Double cos(Double op1) {
		return Math.cos(op1);
	}

	public Double tan(Double op1) {
		return Math.tan(op1);
	}

	public Double sinh(Double op1) {
		return Math.sinh(op1);
	}

	public Double cosh(Double op1) {
		return Math.cosh(op1);
	}

	public Double tanh(Double op1) {
		return Math.tanh(op1);
	}

	public Double asin(Double op1) {
		return Math.asin(op1);
	}

	public Double acos(Double op1) {
		return Math.acos(op1);
	}

	public Double atan(Double op1) {
		return Math.atan(op1);
	}

	public Double atan2(Double op1, Double op2) {
		return Math.atan2(op1, op2);
	}

	//==== Logarithm ====

	public Double log(Double op1) {
		return Math.log(op1);
	}

	public Double log(Double op1, Double op2) {
		// Base 10 uses Math.log10 directly. Other bases use the change-of-base rule, e.g. log(8,
		// 2) = ln 8 / ln 2 ≈ 3.
		if (op2.equals(10.0))
			return Math.log10(op1);
		else
			return Math.log(op1) / Math.log(op2);
	}

	//==== Utility ====

	public Double min(Double op1, Double op2) {
		return Math.min(op1, op2);
	}

	public Double max(Double op1, Double op2) {
		return Math.max(op1, op2);
	}

	public Double abs(Double op1) {
		return Math.abs(op1);
	}

	public Double neg(Double op1) {
		return -op1;
	}

	public Double ceiling(Double op1) {
		return Math.ceil(op1);
	}

	public Double floor(Double op1) {
		return Math.floor(op1);
	}

	public Double integer(Double op1) {
		return op1 < 0 ? Math.ceil(op1) + 0.0 : Math.floor(op1); // + 0.0: no -0 for -1 < op1 < 0
	}

	public Double round(Double op1) {
		// Math.round returns a long and clamps at its limits, so magnitudes at or beyond
		// Long.MAX_VALUE, and NaN, come back unchanged. For example, 1e20 stays 1e20 while 2.5
		// becomes 3.0.
		return Math.abs(op1) < Long.MAX_VALUE ? (double) Math.round(op1) : op1;
	}

	public Double signum(Double op1) {
		return Math.signum(op1);
	}

	public Double random() {
		return Math.random();
	}

	//==== Constants ====

	public Double pi() {
		return Math.PI;
	}

	//==== Conversion ====

	public int compare(Double op1, Double op2) {
		// Double.compareTo orders -0.0 below 0.0 and puts NaN above every other value, unlike the
		// < and == operators.
		return op1.compareTo(op2);
	}

	public String toString(Number val) {
		return val.toString();
	}

	public Double toRadix(Number val, int radix) {
		return val.doubleValue();
	}

	public Double factorial(Double op1) {
		// The argument is truncated to int first, so 5.7 gives 5! = 120. The product is computed
		// under the configured MathContext and then converted back to double.
		return BigMath.factorial(op1.intValue(), Config.getInstance().getMathContext()).doubleValue();
	}

	public BigDecimal toBigDecimal(Double val) {
		// The BigDecimal constructor keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827... rather than 0.1.
		return new BigDecimal(val);
	}

}
