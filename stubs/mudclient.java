import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the game client and the game's server behind it, which cannot be had here. It keeps
 * a small world in memory for the scripting API in Methods, and its main() loads a script, runs it
 * and passes the console's lines to it.
 */
public class mudclient {

	// The player
	String rsName = "Wanderer";
	String authName = "wanderer";
	int x = 100, y = 100;
	boolean loggedIn = true, autoLogin, hopServer, chatFilter, scanForMods, popup = true;
	int world = 1;
	int fatigue;
	boolean sleeping;
	int fightMode;
	boolean modeLocked;
	boolean[] prayers = new boolean[14];
	int[] curLvl = new int[18];
	int[] maxLvl = new int[18];
	ArrayList<String> friends = new ArrayList<String>();

	/** Carried items, each {id, worn}; at most 30. */
	ArrayList<int[]> inventory = new ArrayList<int[]>();
	Hashtable<Integer, Integer> bank = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> shop = new Hashtable<Integer, Integer>();
	boolean bankOpen, shopOpen, questMenu;
	/** The npc whose menu is open, or -1. */
	int talkingTo = -1;
	/** Ends the player's fight; 0 when not fighting. */
	long combatUntil;

	/** Npcs, each {id, x, y, in combat, talking}. */
	ArrayList<int[]> npcs = new ArrayList<int[]>();
	static final int BANKER = 95, SHOPKEEPER = 55;
	/** Ground items, objects and wall objects, each {id, x, y}. */
	ArrayList<int[]> groundItems = new ArrayList<int[]>();
	ArrayList<int[]> objects = new ArrayList<int[]>();
	ArrayList<int[]> wallObjects = new ArrayList<int[]>();
	/** Other players, each {x, y}, named in playerNames. */
	ArrayList<String> playerNames = new ArrayList<String>();
	ArrayList<int[]> players = new ArrayList<int[]>();
	/** 0 with no trade open, else the trade screen shown. */
	int tradeScreen;
	/** Items offered in the trade, each {id, amount}. */
	ArrayList<int[]> offer = new ArrayList<int[]>();

	static final int MAP_SIZE = 200;
	Script script;
	/** Console lines that answer GetOption and GetInput. */
	LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	Timer timer = new Timer(true);

	public mudclient() {
		for (int stat = 0; stat < 18; stat++) {
			curLvl[stat] = 5;
			maxLvl[stat] = 10;
		}
		for (int id : new int[] {10, 20, 30, 30, 40})
			inventory.add(new int[] {id, 0});
		bank.put(10, 100);
		bank.put(50, 5);
		shop.put(60, 3);
		npcs.add(new int[] {BANKER, 102, 100, 0, 0});
		npcs.add(new int[] {SHOPKEEPER, 98, 100, 0, 0});
		npcs.add(new int[] {11, 105, 105, 0, 0});
		npcs.add(new int[] {11, 110, 110, 0, 0});
		npcs.add(new int[] {65, 95, 95, 0, 0});
		groundItems.add(new int[] {70, 101, 101});
		groundItems.add(new int[] {71, 103, 103});
		objects.add(new int[] {80, 104, 100});
		objects.add(new int[] {81, 90, 90});
		wallObjects.add(new int[] {2, 100, 104});
		playerNames.add("Trader");
		players.add(new int[] {99, 99});
	}

	/** Runs r on the client's own timer after ms milliseconds. */
	void later(int ms, final Runnable r) {
		timer.schedule(new TimerTask() {
			public void run() {
				r.run();
			}
		}, ms);
	}

	/** Takes one console line: a hook's event, stop, or the answer to a pending question. */
	void type(String line) {
		int colon = line.indexOf(": ");
		if (line.startsWith("chat ") && colon > 0) {
			script.OnChatMessage(line.substring(5, colon), line.substring(colon + 2));
			script.OnChatPlayer(line.substring(5, colon), line.substring(colon + 2));
		} else if (line.startsWith("pm ") && colon > 0) {
			script.OnPrivateMessage(line.substring(3, colon), line.substring(colon + 2));
		} else if (line.startsWith("server ")) {
			script.OnServerMessage(line.substring(7));
		} else if (line.startsWith("key ")) {
			script.KeyPressed(Integer.parseInt(line.substring(4).trim()));
		} else if (line.equals("stop")) {
			script.stop();
		} else {
			answers.add(line);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: java mudclient CLASS [ARGS...]");
			return;
		}
		final mudclient mud = new mudclient();
		final Script script = (Script) Class.forName(args[0]).getConstructor(mudclient.class).newInstance(mud);
		mud.script = script;
		Stats stats = script.ToShow();
		if (stats != null)
			for (String line : stats.strings)
				System.out.println(line);
		final String[] parms = new String[args.length - 1];
		System.arraycopy(args, 1, parms, 0, parms.length);
		Thread run = new Thread() {
			public void run() {
				try {
					script.start(script.getCommands()[0], parms);
				} catch (Script.Stopped e) {
				}
				System.exit(0);
			}
		};
		run.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			try {
				mud.type(line);
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		}
		run.join();
	}
}
