/*
 * Arbitrary-precision math for the calculator on BigDecimal: a cached factorial, n-th roots, real
 * powers, trigonometric and inverse trigonometric functions, and the natural logarithm. Most
 * functions first shrink their argument with an identity. They then sum a series or iterate at a
 * few extra digits until the value stops changing, and round to the caller's MathContext. The
 * functions lean on each other: a fractional pow uses root, root uses the integer pow, arcsin and
 * arccos go through root and arctan, and ln scales through a cached ln 10. The long loops call
 * checkThread, so a computation stops when its thread is interrupted or free memory runs low.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

public class BigMath
{
  /**
   * E and PI are long literals, so results that need more digits than these strings carry are
   * limited by them; sin, cos, arcsin and arctan2 take PI from here.
   */
  public static final BigDecimal E = new BigDecimal("2.718281828459045235360287471352662497757247093699959574966967627724076630353547594571382178525166427427466391932003059921817413596629043572900334295260595630738132328627943490763233829880753195251019011573834187930702154089149934884167509244761460668082264800168477411853742345442437107539077744992069551702761838606261331384583000752044933826560297606737113200709328709127443747047230696977209310141692836819025515108657463772111252389784425056953696770785449969967946864454905987931636889230098793127736178215424999229576351482208269895193668033182528869398496465105820939239829488793320362509443117301238197068416140397019837679320683282376464804295311802328782509819455815301756717361332069811250996181881593041690351598888519345807273866738589422879228499892086805825749279610484198444363463244968487560233624827041978623209002160990235304369941849146314093431738143640546253152096183690888707016768396424378140592714563549061303107208510383750510115747704171898610687396965521267154688957035035");
  public static final BigDecimal PI = new BigDecimal("3.141592653589793238462643383279502884197169399375105820974944592307816406286208998628034825342117067982148086513282306647093844609550582231725359408128481117450284102701938521105559644622948954930381964428810975665933446128475648233786783165271201909145648566923460348610454326648213393607260249141273724587006606315588174881520920962829254091715364367892590360011330530548820466521384146951941511609433057270365759591953092186117381932611793105118548074462379962749567351885752724891227938183011949129833673362440656643086021394946395224737190702179860943702770539217176293176752384674818467669405132000568127145263560827785771342757789609173637178721468440901224953430146549585371050792279689258923542019956112129021960864034418159813629774771309960518707211349999998372978049951059731732816096318595024459455346908302642522308253344685035261931188171010003137838752886587533208381420617177669147303598253490428755468731159562863882353787593751957781857780532171226806613001927876611195909216420199");
  public static final BigDecimal ZERO = BigDecimal.ZERO;
  public static final BigDecimal ONE = BigDecimal.ONE;
  public static final BigDecimal TWO = new BigDecimal(2);
  public static final BigDecimal THREE = new BigDecimal(3);
  public static final BigDecimal FOUR = new BigDecimal(4);
  public static final BigDecimal FIVE = new BigDecimal(5);
  public static final BigDecimal N_180 = new BigDecimal(180);
  public static final BigDecimal N_200 = new BigDecimal(200);

  //Cached factorials
  private static java.util.ArrayList<BigDecimal> factorials = new java.util.ArrayList<BigDecimal>();
  private static MathContext factorialMathContext = null;

  static
  {
    factorials.add(BigDecimal.ONE);
    factorials.add(BigDecimal.ONE);
  }

  /**
   * Products are exact BigDecimal multiplications; mc only decides when the cache is rebuilt. A
   * request with more precision than the recorded one restarts from 2!. Otherwise cached values
   * are returned or extended. Negative n gives NAResultException.
   */
  public static BigDecimal factorial(int n, MathContext mc) throws NAResultException
  {
    if(n < 0) throw new NAResultException();
    int startIndex;
    if(factorials.isEmpty() || factorialMathContext == null || factorialMathContext.getPrecision() < mc.getPrecision())
    {
      factorialMathContext = mc;
      startIndex = 1;
    }
    else
    {
      if(factorials.size() > n) return factorials.get(n);
      else startIndex = factorials.size() - 1;
    }
    BigDecimal result;
    if (startIndex == 1)
      result = BigDecimal.ONE;
    else
      result = factorials.get(startIndex);
    // Example: the first call with n=5 stores 2, 6, 24, 120 at indices 2..5. A later n=7 at the
    // same precision starts from 120 at index 5 and appends 720 and 5040.
    for (int i = startIndex + 1; i <= n; i++)
    {
      result = result.multiply(new BigDecimal(i));
      if (i < factorials.size())
        factorials.set(i, result);
      else
        factorials.add(result);
    }
    return result;
  }

  /**
   * Finds the n-th root by bisecting a power-of-ten bracket, then polishing with Newton's method.
   * n=0 gives NAResultException. x=0 gives 0, except for negative n. Negative n is solved with |n|
   * and inverted at the end. Negative x is allowed only for odd n, solved on |x| and negated.
   */
  public static BigDecimal root(BigInteger n, BigDecimal x, MathContext mc) throws NAResultException
  {
    if(n.compareTo(BigInteger.ZERO) == 0) throw new NAResultException();
    if(x.compareTo(BigDecimal.ZERO) == 0)
    {
      if(n.signum() == -1) throw new NAResultException();
      return BigDecimal.ZERO;
    }
    boolean nIsNegative = false;
    if(n.compareTo(BigInteger.ZERO) < 0)
    {
      nIsNegative = true;
      n = n.abs();
    }
    boolean xIsNegative = false;
    if(x.compareTo(BigDecimal.ZERO) == -1)
    {
      xIsNegative = true;
      x = x.abs();
      if(n.remainder(BigInteger.TWO).compareTo(BigInteger.ZERO) == 0)
      {
        throw new ArithmeticException("Cannot take even root of a negative number.");
      }
    }

    BigDecimal nBigDecimal = new BigDecimal(n);
    BigInteger nMinusOne = n.subtract(BigInteger.ONE);
    BigDecimal nMinusOneBigDecimal = new BigDecimal(nMinusOne);
    double approx = x.doubleValue() == 0 || Double.isInfinite(x.doubleValue()) || Double.isNaN(x.doubleValue()) ?
        0 : Math.pow(x.doubleValue(), 1d / n.doubleValue());
    BigDecimal thisX;
    if(approx == 0 || Double.isNaN(approx) || Double.isInfinite(approx)) thisX = null;
    else
    {
      thisX = new BigDecimal(approx, mc);
    }
    //The starting value is always narrowed down by bisection before Newton's method
    {
      // The decimal exponent of x is read from its string form. With an 'E' it is the digits after
      // it, so "1.5E+10" gives 10; otherwise it comes from digit counts. expInteger chooses the
      // bracket and the step count below.
      String str = x.toString();
      int ePos = str.indexOf('E');
      String exp;
      BigInteger expInteger;
      if(ePos == -1)
      {
        ePos = str.indexOf('.');
        if(ePos == -1) exp = String.valueOf(str.length() - 1);
        else exp = String.valueOf(ePos - 1);
        expInteger = new BigInteger(String.valueOf(str.length() - 1));
      }
      else
      {
        exp = str.substring(ePos + 1);
        if(exp.startsWith("+")) exp = exp.substring(1);
        expInteger = new BigInteger(exp);
      }
      char[] start = null;
      BigDecimal startDec = BigDecimal.ZERO;
      BigDecimal endDec = null;
      int maxIter;
      // Large x: the bracket is [0, 10^(exp/n + 1)]. Example x=1E+12, n=3: divBy=4, so endDec is
      // 1.0E+5, which holds the cube root 10^4.
      if(expInteger.compareTo(n) >= 0)
      {
        BigInteger divBy = expInteger.divide(n);
        endDec = new BigDecimal("10E" + divBy, mc);
        maxIter = 20;
      }
      else
      {
        int expSize = exp.length();
        if(exp.charAt(0) == '-') expSize--;
        char firstO = '0';
        char second = '0';
        int exp2;
        // Example x=8, n=3: exp is "0" and expInteger is 0, so exp2 = 0-1-2 = -3. That gives the
        // bracket [0, 10], searched for 25 steps before Newton reaches 2.
        if(expInteger.compareTo(BigInteger.ZERO) >= 0)
        {
          firstO = '1';
          maxIter = 25;
          exp2 = n.toString().length() - 1 - expSize - 2;
          if(exp2 <= 0) endDec = BigDecimal.TEN;
        }
        else
        {
          // For a negative exponent, exp2 is the count of zeros after the point. Example x=1E-9,
          // n=3: -9/3 = -3, so exp2=2 and val "0.00". The bracket is [0.0000, 0.0010], which holds
          // 0.001. When |exp| < n the quotient is 0, exp2 is -1 and the bracket is [0, 1].
          maxIter = 15;
          exp2 = Math.abs(expInteger.divide(n).intValue()) - 1;
          if(exp2 == -1) endDec = BigDecimal.ONE;
        }
        if(endDec == null)
        {
          start = new char[exp2 + 2];
          start[0] = firstO;
          start[1] = '.';
          for(int i = 2; i < exp2 + 2; i++) start[i] = second;
          String val = new String(start);
          startDec = new BigDecimal(val + "00", mc);
          endDec = new BigDecimal(val + "10", mc);
        }
      }

      BigDecimal startX = startDec;
      BigDecimal endX = endDec;
      thisX = endX.add(startX, mc).divide(TWO, mc);
      if(startX.compareTo(endX) == 0) return thisX;
      // Each step compares thisX^n with x and moves one end to the midpoint. It stops early on an
      // exact hit or a collapsed bracket. maxIter caps the steps because Newton finishes the job.
      for(int iterations = 0; iterations < maxIter; iterations++)
      {
        if(startX.compareTo(endX) == 0) break;
        checkThread();
        int res = pow(thisX, n, mc).compareTo(x);
        if(res == 0) break;
        else if(res < 0)
        {
          startX = thisX;
        }
        else
        {
          endX = thisX;
        }
        thisX = endX.add(startX, mc).divide(TWO, mc);
      }
    }

    BigDecimal lastX;
    // Newton step for x^(1/n): next = ((n-1)*last + x/last^(n-1)) / n. It repeats until two
    // successive values differ by at most ten units in the last place of the new one.
    do
    {
      checkThread();
      lastX = thisX;

      BigDecimal xMinusN = x.divide(pow(lastX, nMinusOne, mc), mc);
      thisX = nMinusOneBigDecimal.multiply(lastX, mc).add(xMinusN, mc).divide(nBigDecimal, mc);
    } while(thisX.subtract(lastX, mc).abs(mc).compareTo(thisX.ulp().multiply(BigDecimal.TEN)) > 0);
    // The sign is restored only after iterating: a reciprocal for negative n, a negation for an
    // odd root of negative x.
    if(nIsNegative) thisX = BigDecimal.ONE.divide(thisX, mc);
    if(xIsNegative) thisX = thisX.negate();
    return thisX;
  }

  /**
   * Check point for the long loops in this class. It throws RuntimeException when free JVM heap
   * falls below 20000 bytes. Thread.sleep(0) throws InterruptedException if the interrupt flag is
   * set, which becomes CancelException and unwinds the computation.
   */
  public static void checkThread()
  {
    if(Runtime.getRuntime().freeMemory() < 20000)
    {
      throw new RuntimeException("Not enough memory!");
    }
    try
    {
      Thread.sleep(0);
    }
    catch(InterruptedException e)
    {
      throw new CancelException();
    }
  }

  /**
   * Splits e into integer and fractional digits: x^e = x^int * (10^k-th root of x)^frac, where k
   * is the number of fractional digits. Example e=2.5: x^2 * (10th root of x)^5. Intermediate
   * values use mc2. A negative e is handled on |e| and inverted at the end. plus(mc) rounds the
   * final value.
   */
  public static BigDecimal pow(BigDecimal x, BigDecimal e, MathContext mc) throws NAResultException
  {
    //Case 1: x = 0 (0^0 = 1, 0^e undefined for e < 0)
    if (x.compareTo(BigDecimal.ZERO) == 0)
    {
      if (e.signum() == -1) throw new NAResultException();
      return e.signum() == 0 ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    //Case 2: x < 0
    if (x.compareTo(BigDecimal.ZERO) == -1)
    {
      //Case 2a: e is not an integer - error
      try
      {
        // A negative base is accepted only when the exponent has an exact integer value; otherwise
        // it fails with ArithmeticException.
        e.toBigIntegerExact();
      } catch (ArithmeticException ae)
      {
        throw new ArithmeticException("Cannot raise negative number to power of fraction.");
      }
    }
    int eSigNum = e.signum();
    if (eSigNum == -1) e = e.abs();
    String eString = e.toPlainString();
    int indexOfPoint = eString.indexOf(".");
    // mc2 keeps twice the digits, so products of large intermediate powers lose less before the
    // final rounding.
    MathContext mc2 = new MathContext(mc.getPrecision() * 2, mc.getRoundingMode());
    BigDecimal intWrap = pow(x, e.toBigInteger(), mc2);
    BigDecimal result;
    if (indexOfPoint == -1) result = intWrap;
    else
    {
      String after = eString.substring(indexOfPoint + 1);
      int size = after.length();
      result = intWrap.multiply(pow(root(BigInteger.TEN.pow(size), x, mc2), new BigInteger(after), mc2), mc2);
    }
    // The zero check keeps BigDecimal.divide from throwing when the power itself came out as zero.
    if (eSigNum == -1 && result.compareTo(BigDecimal.ZERO) != 0) result = BigDecimal.ONE.divide(result, mc);
    return result.plus(mc);
  }

  /**
   * BigDecimal.pow(int, mc) only accepts exponents up to 999999999 in size. So the exponent's
   * decimal digits are taken in 8-digit groups, Horner-style in base 10^8. Example 123456789012:
   * 12 % 8 = 4 gives the first group "1234", then "56789012", so the result is (b^1234)^100000000
   * * b^56789012.
   */
  public static BigDecimal pow(BigDecimal base, BigInteger exponent, MathContext mc)
  {
    String exp = exponent.toString();
    int len = exp.length();
    int toGet = 8;
    int mod = len % 8;
    if (mod != 0) toGet = mod;
    BigDecimal result = base.pow(Integer.parseInt(exp.substring(0, toGet)), mc);
    for(int endPos = toGet + 8; endPos <= len; endPos += 8)
    {
      checkThread();
      String cutOff = exp.substring(endPos - 8, endPos);
      result = result.pow(100000000, mc).multiply(base.pow(Integer.parseInt(cutOff), mc), mc);
    }
    return result;
  }

  public static BigDecimal sin(final BigDecimal xo, final MathContext cx)
    {
/* The sine series converges for all real values of X.  However, it
   converges too slowly for |X| much greater than 2 * PI.  Here, we
   trim X to the range -2 * PI .. 2 * PI by taking the remainder of
   the division by 2 * PI.  The resulting value will have the same
   sine as the original, since 2 * PI represents a complete cycle. */
      BigDecimal twoPi = PI.multiply(TWO, cx);
      BigDecimal x = xo.remainder(twoPi, cx);

      // Values within one ulp of 2π of zero, and values equal to ±π rounded to cx, return zero
      // without the series.
      if(x.abs().compareTo(twoPi.ulp()) < 0) return ZERO;
      int xgtPi = x.compareTo(PI.plus(cx));
      int xltPi = x.compareTo(PI.negate(cx));
      if(xgtPi == 0 || xltPi == 0) return ZERO;
      // These shifts by 2π bring x into (-π, π). Then sin(-x) = -sin x lets the sign be removed
      // and reapplied, and sin(π-x) = sin x folds (π/2, π] onto [0, π/2].
      if(xgtPi > 0)
      {
        x = x.subtract(twoPi, cx);
      }
      else if(xltPi < 0)
      {
        x = x.add(twoPi, cx);
      }
      boolean isNegative = false;
      if(x.compareTo(ZERO) < 0)
      {
        x = x.negate();
        isNegative = true;
      }
      if(x.compareTo(PI.divide(TWO, cx)) > 0) x = PI.subtract(x, cx);
/* Sine of X computed using the Maclaurin series, which converges
   reasonably rapidly after the reduction of X to 0 .. PI / 2. */
      final MathContext mcw = new MathContext(cx.getPrecision() + 7, cx.getRoundingMode());
      BigDecimal xsquared = x.multiply(x, mcw);
      BigDecimal numterm = x.multiply(xsquared, mcw);
      // term holds the factorial denominator, 3! = 6 here. Each loop multiplies it by the next two
      // integers (4*5 gives 120, then 6*7 gives 5040) while numterm gains another x². test
      // alternates the signs, so the loop adds +x^5/5!, -x^7/7!, and so on.
      BigDecimal term = TWO.multiply(THREE, mcw);
      BigDecimal term3 = numterm.divide(term, mcw);
      BigDecimal sine = x.subtract(term3);
      int termNumber = 4;
      boolean test = false;
      BigDecimal lastSine = x;
      // The loop ends when adding a term no longer changes sine at the working precision mcw.
      while(sine.compareTo(lastSine) != 0)
      {
        checkThread();
        numterm = numterm.multiply(xsquared, mcw);
        term = term.multiply(new BigDecimal(termNumber), mcw);
        termNumber++;
        term = term.multiply(new BigDecimal(termNumber), mcw);
        termNumber++;
        term3 = numterm.divide(term, mcw);
        lastSine = sine;
        sine = sine.add((test ? term3.negate() : term3), mcw);
        test = !test;
      }

      sine = sine.plus(cx);
      // setScale fixes the digits after the point at precision-1; with precision 10, sine keeps 9
      // fractional digits. ln and arctan do the same.
      sine = sine.setScale(cx.getPrecision() - 1, cx.getRoundingMode());
      if(isNegative) sine = sine.negate();
      return sine;
    }

  public static BigDecimal cos(final BigDecimal x, final MathContext cx)
    {
/* Simple 90 degrees (PI / 2 radians) shift to sine */
      return sin(x.add(PI.divide(TWO, cx), cx), cx);
    }

  public static BigDecimal tan(final BigDecimal x, final MathContext cx)
    {
/* Tangent is just sine / cosine */
      return sin(x, cx).divide(cos(x, cx), cx);
    }

  public static BigDecimal arcsin(final BigDecimal x, final MathContext cx) throws NAResultException
    {
      // arcsin x = π/2 - arccos x, so its domain and errors come from arccos.
      BigDecimal piOver2 = PI.divide(TWO, cx);
      return piOver2.subtract((arccos(x, cx)), cx);
    }

      public static BigDecimal arccos(BigDecimal x, final MathContext cx) throws NAResultException
    {
//   arccos(x) = 2 * arctan(root(2, 1 - x*x) / (1 + x))
      MathContext mcc = new MathContext(cx.getPrecision() + 1, cx.getRoundingMode());
      BigDecimal fact1 = ONE.subtract(x.multiply(x, mcc));
      BigDecimal root = BigMath.root(BigInteger.TWO, fact1, mcc);
      BigDecimal divisor = x.add(ONE);
      // x = -1 makes the divisor zero; that case is answered with π.
      if(divisor.signum() == 0) return PI.round(cx);
      BigDecimal rad = BigMath.arctan(root.divide(divisor, mcc), mcc);
      BigDecimal ret = rad.multiply(TWO, cx);
      return ret;
    }

  public static BigDecimal arctan(BigDecimal x, MathContext cx) throws NAResultException
    {
      // The series converges slowly near |x| = 1 and diverges beyond it. So larger arguments are
      // first shrunk with the half-angle identity, recursing with one more guard digit per level
      // until |x| ≤ 0.9. Example x=1: (√2 - 1)/1 ≈ 0.4142, whose arctan 0.3927 doubled is 0.7854 =
      // π/4.
      if(x.abs().compareTo(new BigDecimal("0.9")) > 0)
      {
        //arctan(x) = 2 * arctan((root(2, 1 + x^2) - 1) / x)
        MathContext mcc = new MathContext(cx.getPrecision() + 1, cx.getRoundingMode());
        BigDecimal fact1 = root(BigInteger.TWO, ONE.add(x.multiply(x, mcc)), mcc);
        return arctan(fact1.subtract(ONE).divide(x, mcc), mcc).multiply(TWO, cx);
      }
      else
      {
        // Series x - x³/3 + x⁵/5 - ... with six guard digits. term steps through the odd
        // denominators 5, 7, ..., and the loop stops when two rounded partial sums agree.
        MathContext cxx = new MathContext(cx.getPrecision() + 6, cx.getRoundingMode());
        BigDecimal xsquared = x.multiply(x, cxx);
        BigDecimal numterm = xsquared.multiply(x, cxx);
        BigDecimal term = THREE;
        BigDecimal term3 = numterm.divide(term, cxx);
        BigDecimal arctan = x.subtract(term3);
        boolean test = false;
        BigDecimal lastArctan = x;
        while(arctan.plus(cxx).compareTo(lastArctan.plus(cxx)) != 0)
        {
          checkThread();
          numterm = numterm.multiply(xsquared, cxx);
          term = term.add(TWO, cxx);
          term3 = numterm.divide(term, cxx);
          lastArctan = arctan;
          arctan = arctan.add((test ? term3.negate() : term3), cxx);
          test = !test;
        }

        arctan = arctan.plus(cx);
        arctan = arctan.setScale(cx.getPrecision() - 1, cx.getRoundingMode());
        return arctan;
      }
    }

  /**
   * Returns the angle of the point (x, y) in (-π, π]. For x < 0, arctan(y/x) lands in the wrong
   * half-plane and is shifted by +π when y ≥ 0 or -π when y < 0. Example (x, y) = (-1, 1):
   * arctan(-1) = -π/4, plus π gives 3π/4. Both zero gives NAResultException.
   */
  public static BigDecimal arctan2(BigDecimal y, BigDecimal x, MathContext cx) throws NAResultException
    {
      //"Piecewise" definition
      if(x.compareTo(ZERO) == 0)
      {
        if(y.compareTo(ZERO) > 0)
        {
          return PI.divide(TWO, cx);
        }
        else if(y.compareTo(ZERO) < 0)
        {
          return PI.divide(TWO, cx).negate();
        }
        else
        {
          throw new NAResultException();
        }
      }
      else
      {
        BigDecimal dx = arctan(y.divide(x, cx), cx);
        if(x.compareTo(ZERO) > 0) return dx;
        if(y.compareTo(ZERO) >= 0) return PI.add(dx, cx);
        return PI.negate().add(dx, cx);
      }
    }

  public static BigDecimal ln(final BigDecimal xx, final MathContext cx) throws NAResultException
    {
      if(xx.signum() <= 0) throw new NAResultException();
      BigDecimal x = xx;
      // intPart is the digit count before the point. For 123.45 the unscaled value is 12345 with
      // scale 2, giving 3, so ln(0.12345) + 3*ln 10. For 0.05 it is 1-2 = -1, giving ln(0.5) - ln
      // 10. The scaled value then has intPart 0, so the recursion stops after one level.
      int intPart = x.unscaledValue().toString().length() - x.scale();
      // The reference comparison with BigDecimal.TEN lets lnOf10's call go straight to the series;
      // scaling there would make ln 10 depend on itself.
      if(x != BigDecimal.TEN && intPart != 0)
      {
        return ln(x.scaleByPowerOfTen(-intPart), cx).add(new BigDecimal(intPart).multiply(lnOf10(cx), cx), cx);
      }
      MathContext cxx = new MathContext(cx.getPrecision() + 6, cx.getRoundingMode());
      //z = (x - 1) / (x + 1)
      BigDecimal z = x.subtract(ONE).divide(x.add(ONE), cxx);
/* Into the series to find ln((1 + z) / (1 - z)) */
      BigDecimal zsquared = z.multiply(z, cxx);
      BigDecimal numterm = zsquared.multiply(z, cxx);
      BigDecimal denominator = THREE;
      BigDecimal term3 = TWO.multiply(numterm.divide(denominator, cxx), cxx);
      BigDecimal ln = TWO.multiply(z, cxx);
      BigDecimal lastln = ln;
      ln = ln.add(term3);
      while(ln.compareTo(lastln) != 0)
      {
        checkThread();
        numterm = numterm.multiply(zsquared, cxx);
        denominator = denominator.add(TWO, cxx);
        term3 = TWO.multiply(numterm.divide(denominator, cxx), cxx);
        lastln = ln;
        ln = ln.add(term3, cxx);
      }
      ln = ln.plus(cx);
      ln = ln.setScale(cx.getPrecision() - 1, cx.getRoundingMode());
      return ln;
    }

  /**
   * Shared cache of ln 10, rebuilt only when it holds fewer digits than requested. A more precise
   * cached value is returned as is, and the caller's multiply rounds it.
   */
  private static BigDecimal LN_10;
  private static BigDecimal lnOf10(MathContext mc)
  {
    if(LN_10 == null || LN_10.precision() < mc.getPrecision())
    {
      LN_10 = ln(BigDecimal.TEN, mc);
    }
    return LN_10;
  }
}
