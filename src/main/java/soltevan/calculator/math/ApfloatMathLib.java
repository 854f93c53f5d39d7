/*
 * Implements the calculator's arithmetic interface on arbitrary-precision Apfloat values, reading
 * precision and input radix from the Config singleton on each call. Most operations hand straight
 * off to ApfloatMath or Apfloat methods. The constants pi, 2π and e are computed lazily and cached
 * in instance fields. A cached constant is rebuilt when the configured precision exceeds its own
 * or the input radix changes.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;

import org.apfloat.Apcomplex;
import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;
import org.apfloat.Apint;

import soltevan.calculator.util.Config;

public class ApfloatMathLib implements MathLib<Apfloat> {
	
	/**
	 * Cached constants, null until first requested; they are rebuilt on demand rather than cleared
	 * when Config changes.
	 */
	private Apfloat pi = null;
	private Apfloat twoPi = null;
	private Apfloat e = null;
	
	@Override
	public Apfloat zero() {
		return new Apint(0, Config.getInstance().getInputBase());
	}
	
	@Override
	public Apfloat one() {
		return new Apint(1, Config.getInstance().getInputBase());
	}
	
	@Override
	public Apfloat ten() {
		return new Apint(10, Config.getInstance().getInputBase());
	}

	@Override
	public Apfloat createNumber(String value) {
        // The string is parsed in Apfloat's default radix at the configured precision, then
        // converted to the input base.
        return new Apfloat(value, Config.getInstance().getPrecision()).toRadix(Config.getInstance().getInputBase());
	}
	
	@Override
	public Apfloat createNumber(BigDecimal decimal) {
		// Unlike the String overload, the decimal text is parsed with the input base as its radix.
		return new Apfloat(decimal.toString(), Config.getInstance().getPrecision(), Config.getInstance().getInputBase());
	}

	@Override
	public Apfloat add(Apfloat left, Apfloat right) {
		return left.add(right);
	}

	@Override
	public Apfloat subtract(Apfloat left, Apfloat right) {
		return left.subtract(right);
	}

	@Override
	public Apfloat multiply(Apfloat left, Apfloat right) {
		return left.multiply(right);
	}

	@Override
	public Apfloat divide(Apfloat left, Apfloat right) {
		return left.divide(right);
	}
	
	@Override
	public Apfloat pow(Apfloat a, Apfloat b) {
		// Integer exponents use the long-exponent overload; exponent 0 and the two long extremes
		// are left to the general Apfloat-exponent overload.
		long exponent = b.longValue();
		if (b.isInteger() && exponent != 0 && exponent != Long.MIN_VALUE && exponent != Long.MAX_VALUE)
			return ApfloatMath.pow(a, exponent);
		return ApfloatMath.pow(a, b);
	}

	@Override
	public Apfloat exp(Apfloat v) {
		// A null argument asks for the constant e, cached at the configured precision and radix;
		// any other argument is exponentiated directly.
		if (v == null) {
			int precision = Config.getInstance().getPrecision();
			if (this.e == null || this.e.precision() < precision || this.e.radix() != Config.getInstance().getInputBase()) {
				this.e = ApfloatMath.exp(Apcomplex.ONE.precision(precision)).toRadix(Config.getInstance().getInputBase());
			}
			return this.e;
		}
		else {
			return ApfloatMath.exp(v);
		}
	}

	@Override
	public Apfloat sqrt(Apfloat v) {
		return ApfloatMath.sqrt(v);
	}

	@Override
	public Apfloat root(Apfloat v, Apfloat n) {
		// The n-th root is taken as v raised to 1/n through pow above, so 1/n that is an integer
		// (n = 1 or -1) takes the long-exponent path.
		return pow(v, one().divide(n));
	}

	@Override
	public Apfloat sin(Apfloat v) {
		// Only sin reduces its argument modulo 2π first; cos and tan pass v unchanged.
		return ApfloatMath.sin(v.mod(getTwoPi()));
	}

	@Override
	public Apfloat cos(Apfloat v) {
		return ApfloatMath.cos(v);
	}

	@Override
	public Apfloat tan(Apfloat v) {
		return ApfloatMath.tan(v);
	}

	@Override
	public Apfloat sinh(Apfloat v) {
		return ApfloatMath.sinh(v);
	}

	@Override
	public Apfloat cosh(Apfloat v) {
		return ApfloatMath.cosh(v);
	}

	@Override
	public Apfloat tanh(Apfloat v) {
		return ApfloatMath.tanh(v);
	}

	@Override
	public Apfloat asin(Apfloat v) {
		return ApfloatMath.asin(v);
	}

	@Override
	public Apfloat acos(Apfloat v) {
		return ApfloatMath.acos(v);
	}

	@Override
	public Apfloat atan(Apfloat v) {
		return ApfloatMath.atan(v);
	}

	@Override
	public Apfloat atan2(Apfloat v1, Apfloat v2) {
		return ApfloatMath.atan2(v1, v2);
	}

	@Override
	public Apfloat log(Apfloat v) {
		return ApfloatMath.log(v);
	}

	@Override
	public Apfloat log(Apfloat v, Apfloat b) {
		return ApfloatMath.log(v, b);
	}

	@Override
	public Apfloat min(Apfloat left, Apfloat right) {
		// When the two compare equal, left is returned; max below does the same.
		return left.compareTo(right) > 0 ? right : left;
	}

	@Override
	public Apfloat max(Apfloat left, Apfloat right) {
		return left.compareTo(right) < 0 ? right : left;
	}

	@Override
	public Apfloat abs(Apfloat v) {
		return ApfloatMath.abs(v);
	}
	
	@Override
	public Apfloat neg(Apfloat v) {
		return v.negate();
	}

	@Override
	public Apfloat integer(Apfloat v) {
		return v.truncate();
	}
	
	@Override
	public Apfloat round(Apfloat v) {
		// Rounds ties away from zero: truncate, then add trunc(2·frac), which is ±1 once |frac| ≥
		// 0.5; e.g. 2.6 → 2 + trunc(1.2) = 3, and -2.5 → -2 + trunc(-1.0) = -3.
		return v.truncate().add(v.frac().multiply(new Apint(2, v.radix())).truncate());
	}

	@Override
	public Apfloat signum(Apfloat v) {
		return new Apint(v.signum(), v.radix());
	}

	@Override
	public Apfloat random() {
		// Math.random gives a double in [0, 1), so the value carries only double precision before
		// conversion to the input base.
		return new Apfloat(Math.random()).toRadix(Config.getInstance().getInputBase());
	}
	
	@Override
	public Apfloat ceiling(Apfloat v) {
		return v.ceil();
	}
	
	@Override
	public Apfloat floor(Apfloat v) {
		return v.floor();
	}
	
	@Override
	public Apfloat pi() {
		int precision = Config.getInstance().getPrecision();
		// Recomputed when missing, when the configured precision exceeds the cached one, or when
		// the input base changed.
		if (this.pi == null || this.pi.precision() < precision || this.pi.radix() != Config.getInstance().getInputBase())
			this.pi = ApfloatMath.pi(precision).toRadix(Config.getInstance().getInputBase());
		return this.pi;
	}
	
	private Apfloat getTwoPi() {
		int precision = Config.getInstance().getPrecision();
		// Follows pi's radix rather than Config's; calling pi() here may itself refresh the cached
		// pi first.
		if (this.twoPi == null || this.twoPi.precision() < precision || this.twoPi.radix() != this.pi().radix())
			this.twoPi = this.pi().multiply(new Apint(2, this.pi().radix()));
		return this.twoPi;
	}

	@Override
	public int compare(Apfloat left, Apfloat right) {
		return left.compareTo(right);
	}
	
	@Override
	public String toString(Number value) {
		// The unchecked cast throws ClassCastException for a non-Apfloat Number; true asks for
		// fixed-point rather than exponent formatting.
		return ((Apfloat)value).toString(true);
	}

	@Override
	public Apfloat toRadix(Number value, int radix) {
		return ((Apfloat)value).toRadix(radix);
	}

	@Override
	public Apfloat factorial(Apfloat value) {
		// The fraction of value is dropped by intValue, the factorial is computed in BigDecimal by
		// BigMath, and the result is converted back to value's radix.
		return new Apfloat(BigMath.factorial(value.intValue(), Config.getInstance().getMathContext())).toRadix(value.radix());
	}

	@Override
	public BigDecimal toBigDecimal(Apfloat value) {
		// Conversion to radix 10 first yields digits that the BigDecimal string constructor can
		// parse.
		return new BigDecimal(value.toRadix(10).toString());
	}

}
