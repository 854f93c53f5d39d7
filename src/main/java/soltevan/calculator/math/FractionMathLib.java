/*
 * Adapts Num to the MathLib interface. Arithmetic goes to Num's own methods, and trigonometric,
 * inverse, log and factorial functions go through BigMath on BigDecimal, with the result wrapped
 * again. The MathContext is read from the Config singleton on every call, so a precision change
 * applies to the next operation without rebuilding this object. exp, sqrt, root and neg are built
 * on pow, divide and multiply here, so they use the same context.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;

import soltevan.calculator.util.Config;

public class FractionMathLib implements MathLib<Num>
{
	private final Num zero = new Num(BigDecimal.ZERO);
	private final Num one = new Num(BigDecimal.ONE);
	private final Num ten = new Num(BigDecimal.TEN);

	@Override
	public Num zero()
	{
		return zero;
	}

	@Override
	public Num one()
	{
		return one;
	}

	@Override
	public Num ten()
	{
		return ten;
	}

	@Override
	public Num createNumber(String s)
	{
		// BigDecimal parses the text under the configured context, so a long literal is rounded to
		// the current precision when it is created; malformed text throws NumberFormatException.
		return new Num(new BigDecimal(s, Config.getInstance().getMathContext()));
	}

	@Override
	public Num createNumber(BigDecimal b)
	{
		return new Num(b);
	}

	@Override
	public Num add(Num a, Num b)
	{
		return a.add(b, Config.getInstance().getMathContext());
	}

	@Override
	public Num subtract(Num a, Num b)
	{
		return a.subtract(b, Config.getInstance().getMathContext());
	}

	@Override
	public Num multiply(Num a, Num b)
	{
		return a.multiply(b, Config.getInstance().getMathContext());
	}

	@Override
	public Num divide(Num a, Num b)
	{
		return a.divide(b, Config.getInstance().getMathContext());
	}

	@Override
	public Num pow(Num a, Num b)
	{
		return a.pow(b, Config.getInstance().getMathContext());
	}

	@Override
	public Num exp(Num a)
	{
		// A null argument is treated as an exponent of 1, so exp(null) yields e itself.
		if(a == null)
			return pow(new Num(BigMath.E), Num.ONE);
		else
			return pow(new Num(BigMath.E), a);
	}

	@Override
	public Num sqrt(Num a)
	{
		// The square root is computed as a raised to 1/2, and that exponent is itself produced by
		// divide under the current context.
		return pow(a, divide(new Num(BigMath.ONE), new Num(BigMath.TWO)));
	}

	@Override
	public Num root(Num a, Num b)
	{
		// The b-th root is computed as a^(1/b); for example, root(8, 3) computes 8 to the power of
		// 1/3.
		return pow(a, divide(new Num(BigMath.ONE), b));
	}

	@Override
	public Num sin(Num a)
	{
		// The Num is converted to BigDecimal, BigMath computes the value at the configured
		// context, and createNumber(BigDecimal) wraps the result; the inverse functions and ln
		// below follow the same path.
		return createNumber(BigMath.sin(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num cos(Num a)
	{
		return createNumber(BigMath.cos(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num tan(Num a)
	{
		return createNumber(BigMath.tan(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num sinh(Num a)
	{
		return Num.ZERO;
	}

	@Override
	public Num cosh(Num a)
	{
		return Num.ZERO;
	}

	@Override
	public Num tanh(Num a)
	{
		return Num.ZERO;
	}

	@Override
	public Num asin(Num a)
	{
		return createNumber(BigMath.arcsin(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num acos(Num a)
	{
		return createNumber(BigMath.arccos(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num atan(Num a)
	{
		return createNumber(BigMath.arctan(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num atan2(Num a, Num b)
	{
		return createNumber(BigMath.arctan2(a.toBigDecimal(), b.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num log(Num a)
	{
		return createNumber(BigMath.ln(a.toBigDecimal(), Config.getInstance().getMathContext()));
	}

	@Override
	public Num log(Num a, Num b)
	{
		return Num.ZERO;
	}

	@Override
	public Num min(Num a, Num b)
	{
		// When the values are equal the comparison is not below zero, so b is returned; max
		// likewise returns b on a tie.
		return a.toBigDecimal().compareTo(b.toBigDecimal()) < 0 ? a : b ;
	}

	@Override
	public Num max(Num a, Num b)
	{
		return a.toBigDecimal().compareTo(b.toBigDecimal()) > 0 ? a : b ;
	}

	@Override
	public Num abs(Num a)
	{
		return a.abs(Config.getInstance().getMathContext());
	}

	@Override
	public Num neg(Num a)
	{
		// Negation multiplies by -1, parsed from text on each call, so it goes through the same
		// rounding as multiply.
		return multiply(a, createNumber("-1"));
	}

	@Override
	public Num ceiling(Num a)
	{
		return a;
	}

	@Override
	public Num floor(Num a)
	{
		return a;
	}

	@Override
	public Num integer(Num a)
	{
		// toBigInteger drops the fraction, which truncates toward zero: 2.7 becomes 2 and -2.7
		// becomes -2.
		return new Num(new BigDecimal(a.toBigDecimal().toBigInteger()));
	}

	@Override
	public Num round(Num a)
	{
		return a;
	}

	@Override
	public Num signum(Num a)
	{
		// The result is always -1, 0 or 1 as a Num.
		return new Num(new BigDecimal(a.toBigDecimal().signum()));
	}

	@Override
	public Num random()
	{
		// new BigDecimal(double) keeps the double's exact binary expansion, so this value carries
		// many digits and is not rounded to the configured context.
		return new Num(new BigDecimal(Math.random()));
	}

	@Override
	public Num pi()
	{
		return createNumber(BigMath.PI);
	}

	@Override
	public int compare(Num a, Num b)
	{
		// BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare as equal.
		return a.toBigDecimal().compareTo(b.toBigDecimal());
	}
	
	@Override
	public String toString(Number a)
	{
		return a.toString();
	}

	@Override
	public Num toRadix(Number a, int b)
	{
		// The argument must already be a Num, or the cast throws ClassCastException.
		return (Num) a;
	}

	@Override
	public Num factorial(Num a)
	{
		// a is reduced to an int by intValue before BigMath computes the factorial at the
		// configured context.
		return new Num(BigMath.factorial(a.intValue(), Config.getInstance().getMathContext()));
	}

	@Override
	public BigDecimal toBigDecimal(Num a)
	{
		return a.toBigDecimal();
	}
	
	
}
