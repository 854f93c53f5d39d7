/*
 * Checks how a leading minus binds next to brackets: a minus inside brackets applies to what they
 * hold, and ^ binds tighter than a leading minus, so (-2^2) is -4 while (-2)^2 is 4.
 */
package soltevan.calculator.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import soltevan.calculator.CalculatorFixture;

public class MathExpressionTest {

	@Test
	public void signInsideBracketsBelongsToWhatTheyHold() throws Exception {
		assertEquals("2", CalculatorFixture.type("(-3+5)"));
		assertEquals("-2", CalculatorFixture.type("-(-3+5)"));
		assertEquals("-8", CalculatorFixture.type("(-(3+5))"));
		assertEquals("-4", CalculatorFixture.type("(-2^2)"));
		assertEquals("4", CalculatorFixture.type("(-2)^2"));
	}
}
