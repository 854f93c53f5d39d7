package soltevan.calculator.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.threerings.getdown.launcher.GetdownApp;

public class UpdateStubTest {

	/** As the exit hook does: Getdown checks the shipped getdown.txt against the update stand-in and hands back to UpdateStub. */
	@Test
	public void getdownHandsBackToUpdateStub() throws Exception {
		// Points Getdown at the local stubs/update folder as its application base.
		System.setProperty("appbase_override", new File("stubs/update").toURI().toString());
		System.setProperty("direct", "true");
		System.setProperty("silent", "launch");
		System.setProperty("no_log_redir", "");
		GetdownApp.main(new String[] {"."});
		// Getdown hands back on a thread of its own; waits up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && !UpdateStub.receivedCall; i++)
			Thread.sleep(50);
		assertTrue(UpdateStub.receivedCall);
	}
}
