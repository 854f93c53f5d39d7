package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.MathContext;

public class Num extends Number {
	private static final long serialVersionUID = 1L;
	public static final Num ZERO = new Num(BigDecimal.ZERO), ONE = new Num(BigDecimal.ONE);
	private final BigDecimal v;
	public Num(BigDecimal v) { this.v = v; }
	public Num add(Num b, MathContext mc) { return new Num(v.add(b.v, mc)); }
	public Num subtract(Num b, MathContext mc) { return new Num(v.subtract(b.v, mc)); }
	public Num multiply(Num b, MathContext mc) { return new Num(v.multiply(b.v, mc)); }
	public Num divide(Num b, MathContext mc) { return new Num(v.divide(b.v, mc)); }
	public Num pow(Num b, MathContext mc) { return new Num(v.pow(b.v.intValue(), mc)); }
	public Num abs(MathContext mc) { return new Num(v.abs(mc)); }
	public BigDecimal toBigDecimal() { return v; }
	public int intValue() { return v.intValue(); }
	public long longValue() { return v.longValue(); }
	public float floatValue() { return v.floatValue(); }
	public double doubleValue() { return v.doubleValue(); }
}
