import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs TextScript as the client does: a script file in TextScripts/, the update server answering,
 * the script picked at the console, and the handlers called as the client calls them.
 */
public class TextScriptTest {

	/**
	 * Started once for the class. It answers with the version the stats panel shows as the
	 * script's own, so the update check passes.
	 */
	private static HttpServer current;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private mudclient mud;
	private TextScript script;
	private PrintStream console;
	private ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Keeps labels made by jumps unique within one script. JUnit makes a new instance for each
	 * test, so numbering starts at 1 again.
	 */
	private int labels;

	@BeforeClass
	public static void startUpdateServer() throws Exception {
		current = VersionServer.start(0, "TextScript v1.4B");
	}

	@Before
	public void setUp() throws Exception {
		// The temporary folder acts as the working directory, with an empty TextScripts/ in it, so
		// test.txt is the only script listed.
		System.setProperty("user.dir", folder.getRoot().getPath());
		new File(folder.getRoot(), "TextScripts").mkdir();
		// Reset for every test, because updateCheckEndsOnAnotherVersionOrNoAnswer points the proxy
		// elsewhere.
		useUpdateServer(current.getAddress().getPort());
		mud = new mudclient();
		script = new TextScript(mud);
		mud.script = script;
		console = System.out;
		// Each byte goes to both the buffer and the real console. Synchronized keeps a byte's two
		// writes together when several threads print at once.
		System.setOut(new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				printed.write(b);
				console.write(b);
			}
		}, true));
	}

	@After
	public void tearDown() {
		mud.timer.cancel();
		System.setOut(console);
	}

	private static void useUpdateServer(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** Writes the lines as the only script, picks it, runs it and gives what the run printed. */
	private String run(String lines, String... args) throws Exception {
		write(lines);
		// Typed before start, "0" is the answer already waiting when the scripts are listed, so it
		// picks test.txt.
		mud.type("0");
		return start(args);
	}

	private void write(String lines) throws Exception {
		FileWriter writer = new FileWriter(new File(folder.getRoot(), "TextScripts/test.txt"));
		writer.write(lines);
		writer.close();
	}

	/** Runs the script, answered by what is typed already, and gives what the run printed. */
	private String start(String... args) {
		// A stopped script does not run again, since nothing sets Running back to true. A later
		// run in the same test therefore gets a fresh TextScript, which is also made mud.script.
		if (!script.Running()) {
			script = new TextScript(mud);
			mud.script = script;
		}
		// Marks where this run's output begins. The script runs on this thread, so everything it
		// prints is in the buffer by the time start returns.
		int from = printed.size();
		script.start(script.getCommands()[0], args);
		return printed.toString().substring(from);
	}

	/** Script lines for each conditional jump given up to its label: a line shown only when it does not jump. */
	private String jumps(String... commands) {
		StringBuilder lines = new StringBuilder();
		for (String command : commands)
			lines.append(command + "[j" + ++labels + "])\ndisplay(miss " + command + ")\n[j" + labels + "]\n");
		return lines.toString();
	}

	private static void assertFinished(String out) {
		// No "miss" anywhere means every conditional jump before it was taken.
		assertFalse(out, out.contains("miss"));
		assertTrue(out, out.endsWith("Script finished...\n"));
	}

	@Test
	public void runsTheChosenScript() throws Exception {
		// The line starting with "|" is a comment, "[start]" is a label and the empty line is
		// passed over. The expected "hello" shows that display prints its text in lower case.
		String out = run("| a comment\n[start]\n\ndisplay(Hello)\n");
		assertTrue(out.contains("0: test.txt"));
		assertTrue(out.contains("hello\nScript finished..."));
	}

	@Test
	public void updateCheckEndsOnAnotherVersionOrNoAnswer() throws Exception {
		// A server answering with another version makes the check end the run before its first
		// line.
		useUpdateServer(VersionServer.start(0, "TextScript v1.5").getAddress().getPort());
		String out = run("display(ran)\n");
		assertTrue(out.contains("You need to get the newest version of TextScript"));
		assertTrue(out.contains("The Newest Version Is TextScript v1.5"));
		assertFalse(out.contains("ran"));

		// Opening and then closing a socket leaves a port with nothing listening, so the check's
		// request through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		useUpdateServer(closed.getLocalPort());
		out = run("display(ran)\n");
		assertTrue(out.contains("Error Checking for Newest Version"));
		assertFalse(out.contains("ran"));
	}

	@Test
	public void jumpsToLabelsAndStopsAtAMissingOne() throws Exception {
		String out = run(jumps("goto(", "gotoifequals(7,007,", "gotoifunder(3,4,", "gotoifover(6,5,")
				+ "goto([Back])\ndisplay(miss)\n[BACK]\ndisplay(reached)\ngoto([nowhere])\ndisplay(after)\n");
		assertFalse(out.contains("miss"));
		assertTrue(out.contains("reached\nError on line #17"));
		assertFalse(out.contains("after"));
	}

	@Test
	public void setsVariablesFromValuesArgumentsInputAndTheGame() throws Exception {
		write("setvar(#a#,hi)\nsetvarbyarg(#b#,1)\nsetvarbygetinput(#c#,your name?)\n"
				+ "display(#a# #b# #c# $x$ $y$ $countinv$ $fatigue$)\n");
		mud.type("0");
		// Typed answers are taken in order: "0" picks the script and the next one answers the
		// input prompt. Argument 1 of ("zero", "one") is "one".
		mud.type("Bob");
		String out = start("zero", "one");
		assertTrue(out.contains("your name?\nhi one Bob 100 100 5 0\nScript finished..."));
	}

	@Test
	public void argumentsResolveVariablesAndGameValuesInAnyPosition() throws Exception {
		// The distance from 100,100 to 101,100 is max(1, 0) = 1, which is under 3, so the first
		// jump is taken. #n#$x$ prints as 101 followed directly by 100.
		String out = run("setvar(#d#,3)\nsetvar(#n#,101)\n" + jumps("gotoifdistancetoisunder(#n#,$y$,#d#,", "gotoifequals($x$,100,")
				+ "display(#n#$x$ #d#)\n");
		assertTrue(out.contains("101100 3\n"));
		assertFinished(out);
	}

	@Test
	public void failingLinesEndTheRunWithTheirNumber() throws Exception {
		assertTrue(run("display(a)\nfrobnicate(1)\ndisplay(b)\n").endsWith("a\nError on line #2\n"));
		// setvar(v,1) fails because v lacks the # marks around it. setvarbyarg with no arguments
		// ends with its own message rather than a line number.
		assertTrue(run("setvar(#a#,1)\nsetvar(v,1)\ndisplay(b)\n").endsWith("Error on line #2\n"));
		String out = run("setvarbyarg(#a#,0)\ndisplay(b)\n");
		assertTrue(out.endsWith("No Args Were Passed!\n"));
	}

	@Test
	public void showsMessagesAndEchoesLinesWhileDebugIsOn() throws Exception {
		// 1009 toggles debug. Pressed before run, its message lands in printed but not in out.
		script.KeyPressed(1009);
		String out = run("display(a)\nsysmsg(b)\nshowmessage(c)\nspeak(d)\n");
		assertTrue(printed.toString().contains("Debug enabled"));
		assertTrue(out.contains("Line 1: display(a)\na\nLine 2: sysmsg(b)\nb\nLine 3: showmessage(c)\n[message] c\nLine 4: speak(d)\n> Wanderer: d\n"));
		script.KeyPressed(1009);
		assertTrue(printed.toString().endsWith("Debug disabled\n"));
	}

	@Test
	public void walksAndJumpsOnPlaces() throws Exception {
		// The four walks leave the player at 105,106. The distance to 105,108 is 2, under 3, and
		// to 105,100 it is 6, over 5. 104,100 holds an object, so it is unreachable, while 50,50
		// is reachable.
		String out = run("walkto(101,102)\nwalktowait(102,103)\nforcewalkto(103,104)\nforcewalktowait(105,106)\n"
				+ jumps("gotoifatcoords(105,106,", "gotoifnotatcoords(105,1,", "gotoifatxcoord(105,", "gotoifatycoord(106,",
						"gotoifxcoordisover(104,", "gotoifxcoordisunder(106,", "gotoifycoordisover(105,",
						"gotoifycoordisunder(107,", "gotoifdistancetoisunder(105,108,3,", "gotoifdistancetoisover(105,100,5,",
						"gotoifisreachable(50,50,", "gotoifnotreachable(104,100,"));
		assertTrue(out.contains("> Walked to 101,102\n> Walked and waited to 102,103\n> Force walked to 103,104\n"
				+ "> Force walked and waited to 105,106\n"));
		assertFinished(out);
	}

	@Test
	public void handlesItems() throws Exception {
		// In 99;70 the ids are separated by ";". With no 99 on the ground, the nearest 70 is
		// picked up. The dropped 40 lies by the player, so gotoifitemisnear(40) jumps, and 70 is
		// gone, so gotoifitemisnotnear(70) jumps too.
		String out = run("setvar(#far#,71)\npickupitembyid(99;70)\npickupitembyid(#far#)\ndropitem(40)\nuseitem(10)\nuseitem2(10)\n"
				+ "useitemwithitem(10,30)\nuseitemwithgrounditem(10,40)\nuseonobject(10,80)\nwearitem(20)\nwearitem(30)\nremoveitem(30)\n"
				+ jumps("gotoifnoitem(40,", "gotoifcountinvover(5,", "gotoifcountinvunder(7,", "gotoifcountinvis(6,",
						"gotoifitemcountinvover(30,1,", "gotoifitemcountinvunder(30,3,", "gotoifitemcountinvis(30,2,",
						"gotoifcountinvitemis(30,2,", "gotoifitemisnear(40,", "gotoifitemisnotnear(70,"));
		assertTrue(out.contains("> Picked up item 70 at 101,101\n> Picked up item 71 at 103,103\n> Dropped item 40\n"
				+ "> Used item 10\n> Used item 10 (second option)\n> Used item 10 with item 30\n"
				+ "> Used item 10 on ground item 40 at 100,100\n> Used item 10 on the object at 104,100\n"));
		assertFinished(out);
		// 6 = 5 starting items + 70 and 71 − the dropped 40, which is what the over 5, under 7 and
		// is 6 checks rely on.
		assertEquals(6, mud.inventory.size());
		assertEquals(1, mud.inventory.get(1)[1]);
		assertEquals(0, mud.inventory.get(2)[1]);
	}

	@Test
	public void opensTheBankAtABanker() throws Exception {
		// The bank starts closed, so the first withdraw talks to banker 95 and answers 0 to open
		// it. Item 50 goes from 5 to 3. With 5 + 2 − 2 = 5 items held, only 25 of the 30 asked of
		// item 10 fit, leaving 75 of 100 in the bank and a full inventory for gotoifinvfull.
		String out = run("withdraw(50,2)\ndeposit(30,2)\nwithdraw(10,30)\n" + jumps("gotoifinvfull(") + "closebank()\n");
		assertTrue(out.contains("> Talked to npc 95\n> Answered 0\n> The bank is open\n> Withdrew 2 of item 50\n"));
		assertFinished(out);
		assertEquals(Integer.valueOf(3), mud.bank.get(50));
		assertEquals(Integer.valueOf(2), mud.bank.get(30));
		assertEquals(Integer.valueOf(75), mud.bank.get(10));
		assertFalse(mud.bankOpen);
	}

	@Test
	public void buysAndSellsAtTheShop() throws Exception {
		// Answering 0 to npc 55 opens the shop. Buying takes item 60 from 3 to 2, and selling adds
		// a 30 the shop had none of.
		String out = run("talktonpc(55)\nanswer(0)\n" + jumps("gotoifinshop(") + "buyitem(60)\nsellitem(30)\ncloseshop()\n"
				+ jumps("gotoifnotinshop("));
		assertTrue(out.contains("> The shop is open\n> Bought item 60\n> Sold item 30\n> Closed the shop\n"));
		assertFinished(out);
		assertEquals(Integer.valueOf(2), mud.shop.get(60));
		assertEquals(Integer.valueOf(1), mud.shop.get(30));
	}

	@Test
	public void fightsTalksAndSetsModesAndPrayers() throws Exception {
		// The player's current levels are 5, the max levels 10.
		String out = run(jumps("gotoifnotincombat(", "gotoifnpcnear(11,") + "attacknpcbyid(99;11)\n"
				+ jumps("gotoifincombat(", "gotoifnonpcnear(99,") + "attackallnpcbyid(11)\nthievenpc(65)\ntalktonpc(95)\n"
				+ jumps("gotoifquestmenu(") + "answer(1)\nsetfightmode(2)\nlockmode(3)\nsetfightmode(1)\nunlockmode()\n"
				+ "prayeron(4)\nprayeron(5)\nprayeroff(5)\n" + jumps("gotoifmaxstatunder(1,11,", "gotoifmaxstatover(1,9,",
						"gotoifcurstatunder(1,6,", "gotoifcurstatover(1,4,"));
		// The attack keeps the player in combat for 3 s, so gotoifincombat, checked right after
		// it, jumps.
		assertTrue(out.contains("> Attacked npc 11 at 105,105\n> Thieved from npc 65\n> Talked to npc 95\n> Answered 1\n"));
		assertTrue(out.contains("> Fight mode 2\n> Fight mode locked at 3\n> Fight mode unlocked\n"
				+ "> Prayer 4 on\n> Prayer 5 on\n> Prayer 5 off\n"));
		assertFinished(out);
		// setfightmode(1) comes while mode 3 is locked and is dropped, so no "Fight mode 1" line
		// appears and the mode stays 3 after unlockmode.
		assertEquals(3, mud.fightMode);
	}

	@Test
	public void usesObjectsAndWallObjects() throws Exception {
		String out = run("setvar(#v#,81)\natobjectbyid(99;80)\natobjectbyid2(#v#)\natobjectbycoords(90,90,81)\n"
				+ "atobjectbycoords2(104,100,80)\natwallobjectbyid(2)\natwallobjectbyid2(2)\natwallobjectbycoords(100,104,2)\n"
				+ "atwallobjectbycoords2(100,104,2)\n");
		assertTrue(out.contains("> Used object 80 at 104,100\n> Used object (second option) 81 at 90,90\n"
				+ "> Used object 81 at 90,90\n> Used object (second option) 80 at 104,100\n> Used wall object 2 at 100,104\n"
				+ "> Used wall object (second option) 2 at 100,104\n> Used wall object 2 at 100,104\n"
				+ "> Used wall object (second option) 2 at 100,104\n"));
		// Each of the eight object uses adds one fatigue, from 0 to 8.
		assertEquals(8, mud.fatigue);
	}

	@Test
	public void castsSpells() throws Exception {
		String out = run("castonnpc(1,65)\ncastonitem(2,30)\ncastongrounditem(3,70)\ncastonself(4)\n");
		assertTrue(out.contains("> Cast spell 1 on npc 65\n> Cast spell 2 on item 30\n"
				+ "> Cast spell 3 on ground item 70 at 101,101\n> Cast spell 4 on self\n"));
	}

	@Test
	public void tradesAndDeclines() throws Exception {
		// The name is matched regardless of case, so "trader" finds Trader. Completing the trade
		// removes the two offered 30s, leaving 5 − 2 = 3 items.
		String out = run("tradewith(trader)\noffer(30,2)\naccept1()\naccept2()\ntradewith(trader)\ndeclinetrade()\n");
		assertTrue(out.contains("> Traded with Trader\n> Offered 2 of item 30\n> Accepted the first trade screen\n"
				+ "> Completed the trade\n> Traded with Trader\n> Declined the trade\n"));
		assertEquals(3, mud.inventory.size());
	}

	@Test
	public void sleepsAndSetsTheSession() throws Exception {
		mud.fatigue = 5;
		// Fatigue 5 is at least 3, so sleep starts. The wake-up 3 s later sets fatigue to 0, and
		// the expected order shows the script waits for it: gotoifnotisleeping jumps and
		// gotoifsleeping does not. end(Bye) shows "bye" and stops the run without "Script
		// finished".
		String out = run("sleep(3)\n" + jumps("gotoifnotisleeping(") + "gotoifsleeping([asleep])\nautologin(true)\n"
				+ "hopserv(true)\nchatfilter(true)\nstartscanformods\nstopscanformods\nclosepopup\ntakepic(shot)\n"
				+ "end(Bye)\ndisplay(after)\n[asleep]\n");
		assertTrue(out.contains("> Went to sleep\n> Woke up\n> Autologin on\n> Server hopping on\n> Chat filter on\n"
				+ "> Scanning for mods\n> Stopped scanning for mods\n> Closed the popup\n> Saved a screenshot as shot\nbye\n"));
		assertFalse(out.contains("after"));
		assertFalse(out.contains("Script finished"));
		assertEquals(0, mud.fatigue);
		// die() stops the run at once and prints nothing of its own.
		assertTrue(run("display(die)\ndie()\ndisplay(after)\n").endsWith("die\n"));
	}

	@Test
	public void guardsAgainstStaff() throws Exception {
		// A name it does not watch for is ignored and the script keeps running. A staff name makes
		// it speak a reply naming them, log out, print the detection and stop.
		script.OnChatMessage("Bob", "hi");
		assertTrue(script.Running());
		script.OnChatMessage("Mod Ash", "hi");
		String out = printed.toString();
		assertTrue(out.matches("(?s)> Wanderer: \\S+( \\S+)? mod ash .*\n> Logged out\n---- MOD ASH was detected in PM at .*"));
		assertTrue(out.contains("Reply used: "));
		assertFalse(script.Running());

		// The first script has stopped, so a new one is made. A private message from a watched
		// name adds that name to friends, sends a reply naming it and logs out.
		script = new TextScript(mud);
		script.OnPrivateMessage("andrew", "hi");
		assertEquals("andrew", mud.friends.get(0));
		assertTrue(printed.toString().matches("(?s).*> PM to andrew: \\S+.* andrew .*\n> Logged out\n---- ANDREW was detected.*"));
		assertFalse(script.Running());
	}

	@Test
	public void takesCommandsFromPresetNames() throws Exception {
		// "--" commands count only from the preset name and are ignored from any other.
		script.OnChatPlayer("Stranger", "--Die all");
		assertTrue(script.Running());
		// Hop(3) turns autologin on, logs out and sets world 3.
		script.OnChatPlayer("SampleUser01", "--Hop(3) wanderer");
		assertTrue(mud.autoLogin);
		assertFalse(mud.loggedIn);
		assertEquals(3, mud.world);
		script.OnChatPlayer("SampleUser01", "--Who");
		script.OnChatPlayer("SampleUser01", "--Love");
		script.OnChatPlayer("SampleUser01", "--Smile");
		assertTrue(printed.toString().endsWith("> Wanderer: I am wanderer\n> Wanderer: SampleUser01 I love you!\n> Wanderer: :)\n"));
		script.OnChatPlayer("SampleUser01", "--Die all");
		assertFalse(script.Running());
	}

	@Test
	public void showsVersionAndAuthorInTheStatsPanel() {
		// The panel's two lines: the version the update server must answer with, and the author.
		Stats stats = script.ToShow();
		assertArrayEquals(new String[] {"@gr2@TextScript v1.4B", "@whi@Created By: @cya@ScriptWriter"}, stats.strings);
	}
}
