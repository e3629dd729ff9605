import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs TextScript as the client does: a script file in TextScripts/, the update server answering. */
public class TextScriptTest {

	private static HttpServer current;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private mudclient mud;
	private TextScript script;

	@BeforeClass
	public static void startUpdateServer() throws Exception {
		current = VersionServer.start(0, "TextScript v1.4B");
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("user.dir", folder.getRoot().getPath());
		new File(folder.getRoot(), "TextScripts").mkdir();
		useUpdateServer(current.getAddress().getPort());
		mud = new mudclient();
		script = new TextScript(mud);
		mud.script = script;
	}

	private static void useUpdateServer(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** Writes the lines as the only script, picks it, runs it and gives what was printed. */
	private String run(String lines, String... args) throws Exception {
		FileWriter writer = new FileWriter(new File(folder.getRoot(), "TextScripts/test.txt"));
		writer.write(lines);
		writer.close();
		mud.type("0");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			script.start(script.getCommands()[0], args);
		} finally {
			System.setOut(console);
		}
		console.print(out);
		return out.toString();
	}

	@Test
	public void runsTheChosenScript() throws Exception {
		String out = run("| a comment\n[start]\n\ndisplay(Hello)\n");
		assertTrue(out.contains("0: test.txt"));
		assertTrue(out.contains("hello\nScript finished..."));
	}

	@Test
	public void comparesCoordinatesCurrentLevelsAndLabelsInAnyCase() throws Exception {
		// The player stands at 100,100 with current levels 5 and max levels 10.
		String out = run("gotoifxcoordisover(99,[X])\ndisplay(miss)\n[X]\ngotoifycoordisunder(101,[y])\ndisplay(miss)\n[y]\n"
				+ "gotoifcurstatunder(0,7,[cur])\ndisplay(miss)\n[cur]\ngotoifcurstatover(0,4,[Done])\ndisplay(miss)\n[Done]\n");
		assertFalse(out.contains("miss"));
		assertTrue(out.endsWith("Script finished...\n"));
	}
}
