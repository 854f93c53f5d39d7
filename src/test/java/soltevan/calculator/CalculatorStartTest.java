package soltevan.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import soltevan.etc.oneinstance.OneInstance;

public class CalculatorStartTest {

	@Test
	public void startsAndComputesATypedLine() throws Exception {
		MainPanel main = CalculatorFixture.start();
		assertTrue(MainApplication.getInstance().getJFrame().isVisible());
		assertEquals("3.3333333333", CalculatorFixture.type("10/3"));
		assertTrue(main.getResultTextArea().getText().startsWith("3.3333333333"));
	}

	@Test
	public void secondStartHandsOverAComputedFile() throws Exception {
		MainPanel main = CalculatorFixture.start();
		File sheet = new File(System.getProperty("java.io.tmpdir"), "handed over.smc");
		Files.write(sheet.toPath(), "2+3\n".getBytes("UTF8"));
		// a second start's arguments, sent to the running one
		assertFalse(OneInstance.getInstance().register(MainApplication.class, new String[] { sheet.getPath() }));
		CalculatorFixture.idle();
		assertEquals("5", CalculatorFixture.result(main.getEqContainer().getEqPanels().get(0)));
	}
}
