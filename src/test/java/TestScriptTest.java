/*
 * Starts the Test script on a thread of its own, as the client would, types "stop" 2.5 s later,
 * and checks that the thread ended within 1 s more after printing "Test" exactly twice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs the Test script as the client does, and stops it from the console. */
public class TestScriptTest {

	@org.junit.Test
	public void showsTestUntilStopped() throws Exception {
		final mudclient mud = new mudclient();
		final Test test = new Test(mud);
		mud.script = test;
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Thread run = new Thread() {
			public void run() {
				test.start(test.getCommands()[0], new String[0]);
			}
		};
		try {
			run.start();
			Thread.sleep(2500);
			mud.type("stop");
			run.join(1000);
		} finally {
			System.setOut(console);
		}
		assertFalse(run.isAlive());
		assertEquals("Test\nTest\n", printed.toString());
	}
}
