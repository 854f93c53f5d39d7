package soltevan.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalculatorStartTest {

	@Test
	public void startsAndComputesATypedLine() throws Exception {
		MainPanel main = CalculatorFixture.start();
		assertTrue(MainApplication.getInstance().getJFrame().isVisible());
		assertEquals("3.3333333333", CalculatorFixture.type("10/3"));
		assertTrue(main.getResultTextArea().getText().startsWith("3.3333333333"));
	}
}
