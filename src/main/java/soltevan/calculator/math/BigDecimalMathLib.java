/*
 * Implements the calculator's arithmetic interface on java.math.BigDecimal, rounding most
 * operations with the MathContext read from the Config singleton at call time. Powers, roots,
 * trigonometric functions, logarithms and factorial go to BigMath helpers, while the hyperbolic
 * functions are built here from exp. Radix plays no part: constants come straight from BigDecimal
 * or BigMath and toRadix hands back its argument.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import soltevan.calculator.util.Config;

public class BigDecimalMathLib implements MathLib<BigDecimal> {
	
	@Override
	public BigDecimal zero() {
		return BigDecimal.ZERO;
	}

	@Override
	public BigDecimal one() {
		return BigDecimal.ONE;
	}

	@Override
	public BigDecimal ten() {
		return BigDecimal.TEN;
	}

	@Override
	public BigDecimal createNumber(String value) {
		// Parsing rounds to the configured MathContext, so digits beyond its precision are lost on
		// input.
		return new BigDecimal(value, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal createNumber(BigDecimal value) {
		// Returned as given, without rounding to the context.
		return value;
	}

	@Override
	public BigDecimal add(BigDecimal left, BigDecimal right) {
		return left.add(right, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal subtract(BigDecimal left, BigDecimal right) {
		return left.subtract(right, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal multiply(BigDecimal left, BigDecimal right) {
		return left.multiply(right, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal divide(BigDecimal left, BigDecimal right) {
		// Passing a MathContext makes quotients such as 1/3 round instead of throwing; a zero
		// divisor still throws ArithmeticException.
		return left.divide(right, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal pow(BigDecimal a, BigDecimal b) {
		return BigMath.pow(a, b, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal exp(BigDecimal v) {
		// compareTo ignores scale, so 1, 1.0 and 1.00 all return the BigMath.E constant, as does
		// null; any other value computes E^v through pow.
		if (v == null || v.compareTo(BigDecimal.ONE) == 0) {
			return BigMath.E;
		}
		else {
			return pow(BigMath.E, v);
		}
	}

	@Override
	public BigDecimal sqrt(BigDecimal v) {
		// The exponent 1/2 is an exact 0.5, so the square root is v^0.5 through pow.
		return pow(v, divide(BigMath.ONE, BigMath.TWO));
	}

	@Override
	public BigDecimal root(BigDecimal v, BigDecimal n) {
		// The degree is truncated to an integer first, so n = 2.9 takes a square root.
		return BigMath.root(n.toBigInteger(), v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal sin(BigDecimal v) {
		return BigMath.sin(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal cos(BigDecimal v) {
		return BigMath.cos(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal tan(BigDecimal v) {
		return BigMath.tan(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal sinh(BigDecimal v) {
		// sinh(v) = (e^v − e^−v)/2, with e^−v formed as 1/e^v so exp runs only once; e.g. v = 0
		// gives (1 − 1)/2 = 0.
		BigDecimal expV = exp(v);
		MathContext mc = Config.getInstance().getMathContext();
		BigDecimal invExpV = BigDecimal.ONE.divide(expV, mc);
		BigDecimal nomin = expV.subtract(invExpV, mc);
		return nomin.divide(BigMath.TWO, mc);
	}

	@Override
	public BigDecimal cosh(BigDecimal v) {
		// cosh(v) = (e^v + 1/e^v)/2; e.g. v = 0 gives (1 + 1)/2 = 1.
		BigDecimal expV = exp(v);
		MathContext mc = Config.getInstance().getMathContext();
		BigDecimal invExpV = BigDecimal.ONE.divide(expV, mc);
		BigDecimal nomin = expV.add(invExpV, mc);
		return nomin.divide(BigMath.TWO, mc);
	}

	@Override
	public BigDecimal tanh(BigDecimal v) {
		// tanh is the sinh numerator over the cosh numerator, the factors of 2 cancelling, so it
		// needs only one exp call.
		BigDecimal expV = exp(v);
		MathContext mc = Config.getInstance().getMathContext();
		BigDecimal invExpV = BigDecimal.ONE.divide(expV, mc);
		BigDecimal nomin = expV.subtract(invExpV, mc);
		BigDecimal denom = expV.add(invExpV, mc);
		return nomin.divide(denom, mc);
	}

	@Override
	public BigDecimal asin(BigDecimal v) {
		return BigMath.arcsin(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal acos(BigDecimal v) {
		return BigMath.arccos(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal atan(BigDecimal v) {
		return BigMath.arctan(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal atan2(BigDecimal v1, BigDecimal v2) {
		return BigMath.arctan2(v1, v2, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal log(BigDecimal v) {
		return BigMath.ln(v, Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal log(BigDecimal v, BigDecimal b) {
		// Change of base: ln v / ln b, rounded to the context; e.g. v = 8, b = 2 gives about 3.
		return log(v).divide(log(b), Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal min(BigDecimal left, BigDecimal right) {
		// When the two compare equal (e.g. 2.0 and 2.00), BigDecimal.min and max return left.
		return left.min(right);
	}

	@Override
	public BigDecimal max(BigDecimal left, BigDecimal right) {
		return left.max(right);
	}

	@Override
	public BigDecimal abs(BigDecimal v) {
		return v.abs();
	}
	
	@Override
	public BigDecimal neg(BigDecimal v) {
		return v.negate();
	}

	@Override
	public BigDecimal ceiling(BigDecimal v) {
		// Scale 0 with CEILING rounds toward positive infinity: 2.1 → 3, -2.1 → -2.
		return v.setScale(0, RoundingMode.CEILING);
	}

	@Override
	public BigDecimal floor(BigDecimal v) {
		return v.setScale(0, RoundingMode.FLOOR);
	}

	@Override
	public BigDecimal integer(BigDecimal v) {
		// toBigInteger drops the fraction toward zero: -2.7 → -2, where floor gives -3.
		return new BigDecimal(v.toBigInteger());
	}

	@Override
	public BigDecimal round(BigDecimal v) {
		// HALF_UP sends ties away from zero: 2.5 → 3, -2.5 → -3.
		return v.setScale(0, RoundingMode.HALF_UP);
	}

	@Override
	public BigDecimal signum(BigDecimal v) {
		return new BigDecimal(v.signum());
	}

	@Override
	public BigDecimal random() {
		// BigDecimal(double) keeps the double's exact binary expansion, so the result has many
		// digits and is not rounded to the context.
		return new BigDecimal(Math.random());
	}

	@Override
	public BigDecimal pi() {
		return BigMath.PI;
	}

	@Override
	public int compare(BigDecimal left, BigDecimal right) {
		return left.compareTo(right);
	}

	@Override
	public String toString(Number value) {
		return value.toString();
	}

	@Override
	public BigDecimal toRadix(Number value, int radix) {
		// The cast throws ClassCastException for any Number that is not a BigDecimal.
		return (BigDecimal)value;	// no difference here
	}

	@Override
	public BigDecimal factorial(BigDecimal value) {
		// intValue drops the fraction, so 5.9 yields 5!.
		return BigMath.factorial(value.intValue(), Config.getInstance().getMathContext());
	}

	@Override
	public BigDecimal toBigDecimal(BigDecimal value) {
		return value;
	}

}
