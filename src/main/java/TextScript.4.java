import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class TextScript extends Methods {
	// Global Variables
	private String version = "TextScript v1.4B";
	private String author = "QuietOwl";
	private String[] lines;
	private boolean debugEnabled = false;
	// Accounts that may control this script through chat commands
	private String[] presetNames = {"Fernhill73", "Pebblecart123", "Pebblecart234", "Pebblecart345", "Fernhill10", "Qu1etOwl", "Lantern 420", "Th3 Owl", "Owl About", "Brookline69"};
	private boolean outdated;
	// Control-flow guard flags
	public static boolean flowGuardAlpha;
	public static boolean flowGuardBeta;
	public static boolean flowGuardGamma;
	public static boolean flowGuardDelta;
	public static boolean flowGuardEpsilon;
	public static boolean flowGuardZeta;
	public static boolean flowGuardEta;
	public static boolean flowGuardTheta;
	public static boolean flowGuardIota;
	public static boolean flowGuardKappa;
	public static boolean flowGuardLambda;
	public static boolean flowGuardMu;
	public static boolean flowGuardNu;
	public static boolean flowGuardXi;
	public static boolean flowGuardOmicron;
	public static boolean flowGuardPi;
	public static boolean flowGuardRho;
	public static boolean flowGuardSigma;
	public static boolean flowGuardTau;
	public static boolean flowGuardUpsilon;
	public static boolean flowGuardPhi;
	public static boolean flowGuardChi;

	
	public int[] GetNpcNotTalking(int NpcID) {
		int[] TalkCoordinates = {-1, -1, -1};
		int ClosestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < CountNpcs(); i++) {
			int Distance = 0;
			int CurrentID = NpcId(i);
			int X = NpcX(i);
			int Y = NpcY(i);
			if(CurrentID == NpcID && !NpcInCombat(i) && !IsNpcTalking(i) && IsReachable(X, Y)) {
				Distance = DistanceTo(X, Y);
				if(Distance < ClosestDistance) {
					ClosestDistance = Distance;
					TalkCoordinates[0] = i;
					TalkCoordinates[1] = X;
					TalkCoordinates[2] = Y;
				}
			}
		}
		return TalkCoordinates;
	}
	
	public void OnChatMessage(String name, String text) {
    	if(name.toLowerCase().startsWith("mod ") || name.toLowerCase().equals("andrew") || name.toLowerCase().equals("paul")) {

	    	String[] randomreplys = {"hi", "hello", "sup", "hey", "lol hey", "im bored"};
 	    	String[] randomending = new String[]{"brb need the toilet", "g2g sorry", "Im gonna go watch tv", "Going to teh movies", "going to sleep latas"};
 	    	String replyuse;
 	    	String reply = randomreplys[Rand(0,randomreplys.length-1)] + " " + name.toLowerCase() + " " + randomending[Rand(0, randomending.length-1)];
	    	replyuse = reply;
	    	// Small Waits
	    	Wait(Rand(4000,6000));
	    	// Attempt Reply
	    	Speak(replyuse);
	    	Wait(Rand(4000,6000));
	    	LogOut();
	    	SysMsg("---- " + name.toUpperCase() + " was detected in PM at " + Time() + " ----");
	    	SysMsg("Reply used: " + replyuse);
	    	SysMsg("-----------------------------------------------------------");
	    	Die();
    	}
 	}
	
	public void OnServerMessage(String text) {}
	
	public void OnPrivateMessage(String name, String text) {
		
		if(name.toLowerCase().startsWith("mod ") || name.toLowerCase().equals("andrew") || name.toLowerCase().equals("paul")) {

    	String[] randomreplys = {"hi", "hello", "sup", "hey", "lol hey", "whats goingd on?", "im bored"};
    	String[] randomending = new String[]{"brb need the toilet", "g2g sorry", "Im gonna go watch tv", "Going to teh movies", "going to sleep latas"};
    	String replyuse;
    	String reply = randomreplys[Rand(0,randomreplys.length-1)] + " " + name.toLowerCase() + " " + randomending[Rand(0, randomending.length-1)];
    	replyuse = reply;
    	// Small Waits
    	AddToFriends(name.toLowerCase());
    	Wait(Rand(4000,6000));
    	// Attempt Reply
    	SendPM(name.toLowerCase(), replyuse);
    	Wait(Rand(4000,6000));
    	LogOut();
    	SysMsg("---- " + name.toUpperCase() + " was detected in PM at " + Time() + " ----");
    	SysMsg("Reply used: " + replyuse);
    	SysMsg("-----------------------------------------------------------");
    	Die();
    	}
	}
	
	public void SysMsg(String Message) {
		System.out.println(Message);
	}
	
	public void KeyPressed(int key) {
		if(key == 1009) {
			debugEnabled = !debugEnabled;
			Display("Debug " + (debugEnabled ? "enabled" : "disabled"));
		}
	}

	public void OnChatPlayer(String name, String text) {
		String Name = GetAuthName().toLowerCase();
		// Commands are only taken from the preset accounts, and never while logged in as one of them
		if(!InArray(presetNames, name)) return;
		boolean RSName = InArray(presetNames, GetRsName());
		if(RSName) return;
		if(text.startsWith("--Hop(") && IsInStr(text, ")") && (text.endsWith(Name) || text.endsWith("all"))) {
			int world = Integer.parseInt(parseArgument(text, 1, false));
			AutoLogin(true);
			LogOut();
			ChangeWorld(world);
		}
		if(text.startsWith("--Die") && (text.endsWith(Name) || text.endsWith("all"))) Die();
		if(text.startsWith("--Who")) Speak("I am " + GetAuthName() + "");
		if(text.startsWith("--Love")) Speak("" + name + " I love you!");
		if(text.startsWith("--Smile")) Speak(":)");

	}

	public Stats ToShow() {
		String[] Strings = { "@gr2@"+version, "@whi@Created By: @cya@" + author };
		int[] Left = { 10, 10 };
		int[] Top = { 126, 138 };
		Stats drawStats = new Stats(Strings, Left, Top);
		return drawStats;
	}
	
	private void checkVersion() {
		try {
			URL url = new URL("http://updates.example/TextScript/VersionCheck.php");
			URLConnection connection = url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String s = br.readLine().trim();
			br.close(); 
			if(s.equals(version)) {
				outdated = true;
				return;
			}
			ShowMessage("You need to get the newest version of TextScript");
			ShowMessage("The Newest Version Is " + s);
			End();
		} catch (Exception e) {
			System.out.println("Error Checking for Newest Version");
			End();
		}
	}
	
	private int[] parseInts(String[] s) {
		int[] x;
		x = new int[s.length];
		for(int i=0; i < s.length; i++) {
			x[i] = StrToInt(s[i]);
		}
		return x;
	}
}
