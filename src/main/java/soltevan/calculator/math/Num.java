/*
 * Exact fraction arithmetic on a BigInteger numerator and denominator. The constructor reduces by
 * the gcd and puts the sign on the numerator, so equal values have equal fields and equals and
 * hashCode compare the fields directly. Arithmetic builds new fractions from cross products and
 * ignores the MathContext, except pow with a non-integer exponent, which goes through BigDecimal.
 * Conversions to Java number types divide using Config's MathContext.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import soltevan.calculator.util.Config;

/**
 * Exact rational number of the fraction mode, kept reduced with the sign on the numerator.
 */
public class Num extends Number
{
	private static final long serialVersionUID = 1L;

	public static final Num ZERO = new Num(BigDecimal.ZERO);
	public static final Num ONE = new Num(BigDecimal.ONE);

	private final BigInteger numerator;
	private final BigInteger denominator;

	public Num(BigDecimal b)
	{
		// A positive scale gives the unscaled value over 10^scale (1.25 → 125/100 → 5/4);
		// otherwise the integer over 1 (1.2E+3 → 1200/1).
		this(b.scale() > 0 ? b.unscaledValue() : b.toBigInteger(), BigInteger.TEN.pow(Math.max(b.scale(), 0)));
	}

	private Num(BigInteger n, BigInteger d)
	{
		// Covers division by a zero Num as well.
		if(d.signum() == 0)
			throw new ArithmeticException("Division by zero");
		// gcd is never negative, so it is negated for a negative denominator to flip both signs:
		// 3/-6 → -1/2. A zero numerator gives gcd |d|, so 0/1.
		BigInteger gcd = n.gcd(d);
		if(d.signum() < 0)
			gcd = gcd.negate();
		numerator = n.divide(gcd);
		denominator = d.divide(gcd);
	}

	public Num add(Num b, MathContext mc)
	{
		// (a/b) + (c/d) = (ad + bc)/bd, reduced by the constructor.
		return new Num(numerator.multiply(b.denominator).add(b.numerator.multiply(denominator)), denominator.multiply(b.denominator));
	}

	public Num subtract(Num b, MathContext mc)
	{
		return add(new Num(b.numerator.negate(), b.denominator), mc);
	}

	public Num multiply(Num b, MathContext mc)
	{
		return new Num(numerator.multiply(b.numerator), denominator.multiply(b.denominator));
	}

	public Num divide(Num b, MathContext mc)
	{
		return new Num(numerator.multiply(b.denominator), denominator.multiply(b.numerator));
	}

	public Num pow(Num b, MathContext mc)
	{
		// Fractional exponents go through BigDecimal, so the result is exact only as far as the
		// math context allows.
		if(!b.denominator.equals(BigInteger.ONE))
			return new Num(BigMath.pow(toBigDecimal(), b.toBigDecimal(), mc));
		// intValueExact throws ArithmeticException if the exponent does not fit in an int.
		int e = b.numerator.intValueExact();
		Num p = new Num(numerator.pow(Math.abs(e)), denominator.pow(Math.abs(e)));
		// (2/3)^-2 → 4/9 → 9/4; 0 to a negative power ends in a zero denominator and throws.
		return e < 0 ? ONE.divide(p, mc) : p;
	}

	public Num abs(MathContext mc)
	{
		return new Num(numerator.abs(), denominator);
	}

	public BigDecimal toBigDecimal()
	{
		// Rounded to Config's math context, so 1/3 is not exact.
		return new BigDecimal(numerator).divide(new BigDecimal(denominator), Config.getInstance().getMathContext());
	}

	@Override
	public int intValue()
	{
		return toBigDecimal().intValue();
	}

	@Override
	public long longValue()
	{
		return toBigDecimal().longValue();
	}

	@Override
	public float floatValue()
	{
		return toBigDecimal().floatValue();
	}

	@Override
	public double doubleValue()
	{
		return toBigDecimal().doubleValue();
	}

	@Override
	public boolean equals(Object o)
	{
		// Reduced form makes 2/4 and 1/2 hold the same fields, so they are equal.
		return o instanceof Num && numerator.equals(((Num) o).numerator) && denominator.equals(((Num) o).denominator);
	}

	@Override
	public int hashCode()
	{
		return numerator.hashCode() * 31 + denominator.hashCode();
	}

	@Override
	public String toString()
	{
		// Integers are printed without "/1".
		return denominator.equals(BigInteger.ONE) ? numerator.toString() : numerator + "/" + denominator;
	}
}
