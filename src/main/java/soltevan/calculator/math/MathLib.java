/*
 * Defines the numeric operations the calculator needs over one Number subtype T, from constants,
 * parsing and arithmetic to trigonometry, logs, rounding, comparison and conversion to BigDecimal;
 * FractionMathLib implements it for Num.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;

public interface MathLib <T extends Number>
{
	public T zero();
	public T one();
	public T ten();

	public T createNumber(String num);
	public T createNumber(BigDecimal num);
	
	public T add(T a, T b);
	public T subtract(T a, T b);
	public T multiply(T a, T b);
	public T divide(T a, T b);

	public T pow(T a, T b);
	public T exp(T a);
	
	public T sqrt(T b);
	public T root(T a, T b);
	
	public T sin(T a);
	public T cos(T a);
	public T tan(T a);

	public T sinh(T a);
	public T cosh(T a);
	public T tanh(T a);
	
	public T asin(T a);
	public T acos(T a);
	public T atan(T a);
	public T atan2(T a, T b);
	
	public T log(T a);		// natural log
	public T log(T a, T b);
	
	public T min(T a, T b);
	public T max(T a, T b);
	public T abs(T a);
	public T neg(T a);
	public T ceiling(T a);
	public T floor(T a);
	public T integer(T a);
	public T round(T a);
	public T signum(T a);

	public T random();

	public T pi();

	public int compare(T a, T b);
	
	/**
	 * These two take a plain Number rather than T.
	 */
	public String toString(Number num);
	public T toRadix(Number num, int radix);

	public T factorial(T a);
	
	public BigDecimal toBigDecimal(T a);
	
}
