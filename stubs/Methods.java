/*
 * Runs a script by recording its thread in start and calling MainBody, which ends quietly when
 * stop or Wait throws Stopped on that thread. GetOption and GetInput print the prompt, then block
 * until mudclient hands them a console line. The finders pick the entry nearest the player by
 * DistanceTo, the larger of the x and y gaps, and give {-1, -1, -1} when nothing matches.
 * Withdraw, BuyShopItem and PickupItem stop adding items at 30 carried. SleepIfAt and AttackNpc
 * finish their effect 3000 ms later on the client's timer thread.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

/**
 * Stand-in for the client's scripting API, which cannot be had here. Each member reads or changes
 * the small world that the stand-in mudclient keeps, and each action that would go to the game's
 * server prints one line saying what was done.
 */
public abstract class Methods extends Script {

	/** The ids of the world's bankers. */
	public static final int[] BANKERS = {mudclient.BANKER, 268};

	private Random random = new Random();

	public Methods(mudclient mud) {
		super(mud);
	}

	public abstract void MainBody(String[] args);

	public String[] getCommands() {
		return new String[] {getClass().getName().toLowerCase()};
	}

	public void start(String cmd, String[] parms) {
		thread = Thread.currentThread();
		try {
			MainBody(parms);
		} catch (Stopped e) {
		}
	}

	private void act(String text) {
		System.out.println("> " + text);
	}

	// Script control and messages

	public void End(String message) {
		Display(message);
		stop();
	}

	public void End() {
		stop();
	}

	public void Die() {
		stop();
	}

	public void Display(String text) {
		DisplayMessage(text, 3);
	}

	public void ShowMessage(String text) {
		System.out.println("[message] " + text);
	}

	public int GetOption(String title, String[] options) {
		System.out.println(title);
		for (int i = 0; i < options.length; i++)
			System.out.println(i + ": " + options[i]);
		return Integer.parseInt(readAnswer().trim());
	}

	public String GetInput(String prompt) {
		System.out.println(prompt);
		return readAnswer();
	}

	private String readAnswer() {
		try {
			return mud.answers.take();
		} catch (InterruptedException e) {
			throw new Stopped();
		}
	}

	// Helpers

	public String IntToStr(int value) {
		return Integer.toString(value);
	}

	public int StrToInt(String value) {
		return Integer.parseInt(value.trim());
	}

	public int Rand(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public String Time() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public boolean InArray(String[] array, String value) {
		for (String entry : array)
			if (entry.equals(value))
				return true;
		return false;
	}

	public boolean IsInStr(String text, String part) {
		return text.indexOf(part) > -1;
	}

	// The player

	public String GetRsName() {
		return mud.rsName;
	}

	public String GetAuthName() {
		return mud.authName;
	}

	public int GetX() {
		return mud.x;
	}

	public int GetY() {
		return mud.y;
	}

	public int GetFatigue() {
		return mud.fatigue;
	}

	public int GetCurLvl(int stat) {
		return mud.curLvl[stat];
	}

	public int GetMaxLvl(int stat) {
		return mud.maxLvl[stat];
	}

	public boolean Sleeping() {
		return mud.sleeping;
	}

	public boolean InCombat() {
		return mud.combatUntil > System.currentTimeMillis();
	}

	public int DistanceTo(int x, int y) {
		return Math.max(Math.abs(mud.x - x), Math.abs(mud.y - y));
	}

	public boolean IsReachable(int x, int y) {
		if (x < 0 || y < 0 || x >= mudclient.MAP_SIZE || y >= mudclient.MAP_SIZE)
			return false;
		return find(mud.objects, new int[] {-1}, x, y) == null;
	}

	private void walk(String how, int x, int y) {
		mud.x = x;
		mud.y = y;
		act(how + " to " + x + "," + y);
	}

	public void WalkTo(int x, int y) {
		walk("Walked", x, y);
	}

	public void WalkToWait(int x, int y) {
		walk("Walked and waited", x, y);
	}

	public void ForceWalkTo(int x, int y) {
		walk("Force walked", x, y);
	}

	public void ForceWalkToWait(int x, int y) {
		walk("Force walked and waited", x, y);
	}

	public void Speak(String text) {
		act(mud.rsName + ": " + text);
	}

	public void SendPM(String name, String text) {
		act("PM to " + name + ": " + text);
	}

	public void AddToFriends(String name) {
		mud.friends.add(name);
		act("Added " + name + " to friends");
	}

	public void LogOut() {
		mud.loggedIn = false;
		act("Logged out");
	}

	public void AutoLogin(boolean on) {
		mud.autoLogin = on;
		act("Autologin " + (on ? "on" : "off"));
	}

	public void HopServer(boolean on) {
		mud.hopServer = on;
		act("Server hopping " + (on ? "on" : "off"));
	}

	public void ChangeWorld(int world) {
		mud.world = world;
		act("Changed to world " + world);
	}

	public void ChatFilterOn(boolean on) {
		mud.chatFilter = on;
		act("Chat filter " + (on ? "on" : "off"));
	}

	public void StartScanForMods() {
		mud.scanForMods = true;
		act("Scanning for mods");
	}

	public void StopScanForMods() {
		mud.scanForMods = false;
		act("Stopped scanning for mods");
	}

	public boolean IsPopup() {
		return mud.popup;
	}

	public void ClosePopup() {
		mud.popup = false;
		act("Closed the popup");
	}

	public void SaveScreenShot(String name) {
		act("Saved a screenshot as " + name);
	}

	public void SleepIfAt(int fatigue) {
		if (mud.fatigue < fatigue)
			return;
		mud.sleeping = true;
		act("Went to sleep");
		mud.later(3000, new Runnable() {
			public void run() {
				mud.sleeping = false;
				mud.fatigue = 0;
				System.out.println("> Woke up");
			}
		});
	}

	public void SetMode(int mode) {
		if (mud.modeLocked)
			return;
		mud.fightMode = mode;
		act("Fight mode " + mode);
	}

	public void LockMode(int mode) {
		mud.fightMode = mode;
		mud.modeLocked = true;
		act("Fight mode locked at " + mode);
	}

	public void UnlockMode() {
		mud.modeLocked = false;
		act("Fight mode unlocked");
	}

	public void PrayerOn(int prayer) {
		mud.prayers[prayer] = true;
		act("Prayer " + prayer + " on");
	}

	public void PrayerOff(int prayer) {
		mud.prayers[prayer] = false;
		act("Prayer " + prayer + " off");
	}

	// Inventory

	public int CountInv() {
		return mud.inventory.size();
	}

	public int CountInv(int id) {
		int count = 0;
		for (int[] item : mud.inventory)
			if (item[0] == id)
				count++;
		return count;
	}

	public boolean InInv(int id) {
		return GetItemPos(id) != -1;
	}

	public int GetItemPos(int id) {
		for (int pos = 0; pos < mud.inventory.size(); pos++)
			if (mud.inventory.get(pos)[0] == id)
				return pos;
		return -1;
	}

	private boolean take(int id) {
		if (mud.inventory.size() >= 30)
			return false;
		mud.inventory.add(new int[] {id, 0});
		return true;
	}

	private String item(int pos) {
		return "item " + mud.inventory.get(pos)[0];
	}

	public void DropItem(int pos) {
		int[] item = mud.inventory.remove(pos);
		mud.groundItems.add(new int[] {item[0], mud.x, mud.y});
		act("Dropped item " + item[0]);
	}

	public void UseItem(int pos) {
		act("Used " + item(pos));
	}

	public void UseItem2(int pos) {
		act("Used " + item(pos) + " (second option)");
	}

	public void UseItemWithItem(int pos, int pos2) {
		act("Used " + item(pos) + " with " + item(pos2));
	}

	public void UseItemOnGItem(int pos, int x, int y, int id) {
		act("Used " + item(pos) + " on ground item " + id + " at " + x + "," + y);
	}

	public void UseOnObject(int pos, int x, int y) {
		act("Used " + item(pos) + " on the object at " + x + "," + y);
	}

	public boolean WearingItem(int pos) {
		return mud.inventory.get(pos)[1] == 1;
	}

	public void WearItem(int pos) {
		mud.inventory.get(pos)[1] = 1;
		act("Wore " + item(pos));
	}

	public void RemoveItem(int pos) {
		mud.inventory.get(pos)[1] = 0;
		act("Removed " + item(pos));
	}

	public void PickupItem(int x, int y, int id) {
		int[] found = find(mud.groundItems, new int[] {id}, x, y);
		if (found != null && take(id)) {
			mud.groundItems.remove(found);
			act("Picked up item " + id + " at " + x + "," + y);
		}
	}

	// Finders: {id, x, y} of the nearest entry of one of the ids, or {-1, -1, -1}

	/** The entry of list at x,y whose id is one of ids (or any id where ids is {-1}). */
	private int[] find(ArrayList<int[]> list, int[] ids, int x, int y) {
		for (int[] entry : list)
			if (entry[1] == x && entry[2] == y && (ids[0] == -1 || matches(ids, entry[0])))
				return entry;
		return null;
	}

	private boolean matches(int[] ids, int id) {
		for (int each : ids)
			if (each == id)
				return true;
		return false;
	}

	private int[] nearest(ArrayList<int[]> list, int[] ids) {
		int[] found = {-1, -1, -1};
		int best = Integer.MAX_VALUE;
		for (int[] entry : list) {
			if (matches(ids, entry[0]) && DistanceTo(entry[1], entry[2]) < best) {
				best = DistanceTo(entry[1], entry[2]);
				found = new int[] {entry[0], entry[1], entry[2]};
			}
		}
		return found;
	}

	public int[] GetItemById(int... ids) {
		return nearest(mud.groundItems, ids);
	}

	public int[] GetObjectById(int... ids) {
		return nearest(mud.objects, ids);
	}

	public int[] GetWallObjectById(int... ids) {
		return nearest(mud.wallObjects, ids);
	}

	// Npcs: {index, x, y} of the nearest npc of one of the ids, or {-1, -1, -1}

	private int[] npc(int[] ids, boolean inCombatToo) {
		int[] found = {-1, -1, -1};
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < CountNpcs(); i++) {
			if (matches(ids, NpcId(i)) && (inCombatToo || !NpcInCombat(i)) && DistanceTo(NpcX(i), NpcY(i)) < best) {
				best = DistanceTo(NpcX(i), NpcY(i));
				found = new int[] {i, NpcX(i), NpcY(i)};
			}
		}
		return found;
	}

	public int[] GetNpcById(int... ids) {
		return npc(ids, false);
	}

	public int[] GetAllNpcById(int... ids) {
		return npc(ids, true);
	}

	public int CountNpcs() {
		return mud.npcs.size();
	}

	public int NpcId(int i) {
		return mud.npcs.get(i)[0];
	}

	public int NpcX(int i) {
		return mud.npcs.get(i)[1];
	}

	public int NpcY(int i) {
		return mud.npcs.get(i)[2];
	}

	public boolean NpcInCombat(int i) {
		return mud.npcs.get(i)[3] == 1;
	}

	public boolean IsNpcTalking(int i) {
		return mud.npcs.get(i)[4] == 1;
	}

	public void AttackNpc(int i) {
		final int[] npc = mud.npcs.get(i);
		npc[3] = 1;
		mud.combatUntil = System.currentTimeMillis() + 3000;
		mud.fatigue++;
		act("Attacked npc " + npc[0] + " at " + npc[1] + "," + npc[2]);
		mud.later(3000, new Runnable() {
			public void run() {
				mud.npcs.remove(npc);
				System.out.println("> Npc " + npc[0] + " was killed");
			}
		});
	}

	public void ThieveNpc(int i) {
		mud.fatigue++;
		act("Thieved from npc " + NpcId(i));
	}

	public void TalkToNpc(int i) {
		mud.npcs.get(i)[4] = 1;
		mud.talkingTo = i;
		mud.questMenu = true;
		act("Talked to npc " + NpcId(i));
	}

	public boolean QuestMenu() {
		return mud.questMenu;
	}

	public void Answer(int option) {
		mud.questMenu = false;
		act("Answered " + option);
		if (mud.talkingTo < 0)
			return;
		int[] npc = mud.npcs.get(mud.talkingTo);
		npc[4] = 0;
		mud.talkingTo = -1;
		if (option == 0 && npc[0] == mudclient.BANKER) {
			mud.bankOpen = true;
			act("The bank is open");
		}
		if (option == 0 && npc[0] == mudclient.SHOPKEEPER) {
			mud.shopOpen = true;
			act("The shop is open");
		}
	}

	// Objects

	private void atObject(String which, ArrayList<int[]> list, int x, int y) {
		int[] object = find(list, new int[] {-1}, x, y);
		mud.fatigue++;
		act(which + " " + (object == null ? "nothing" : "" + object[0]) + " at " + x + "," + y);
	}

	public void AtObject(int x, int y) {
		atObject("Used object", mud.objects, x, y);
	}

	public void AtObject2(int x, int y) {
		atObject("Used object (second option)", mud.objects, x, y);
	}

	public void AtWallObject(int x, int y) {
		atObject("Used wall object", mud.wallObjects, x, y);
	}

	public void AtWallObject2(int x, int y) {
		atObject("Used wall object (second option)", mud.wallObjects, x, y);
	}

	// Bank and shop

	public boolean InBank() {
		return mud.bankOpen;
	}

	public void CloseBank() {
		mud.bankOpen = false;
		act("Closed the bank");
	}

	/** Changes the count of id in a bank or shop by change; an id with none left is dropped. */
	private static void count(Hashtable<Integer, Integer> table, int id, int change) {
		int left = (table.containsKey(id) ? table.get(id) : 0) + change;
		if (left == 0)
			table.remove(id);
		else
			table.put(id, left);
	}

	public void Withdraw(int id, int amount) {
		int moved = 0;
		while (moved < amount && mud.bank.containsKey(id) && take(id)) {
			moved++;
			count(mud.bank, id, -1);
		}
		act("Withdrew " + moved + " of item " + id);
	}

	public void Deposit(int id, int amount) {
		int moved = 0;
		while (moved < amount && InInv(id)) {
			mud.inventory.remove(GetItemPos(id));
			count(mud.bank, id, 1);
			moved++;
		}
		act("Deposited " + moved + " of item " + id);
	}

	public boolean InShop() {
		return mud.shopOpen;
	}

	public void CloseShop() {
		mud.shopOpen = false;
		act("Closed the shop");
	}

	public void BuyShopItem(int id) {
		if (mud.shop.containsKey(id) && take(id)) {
			count(mud.shop, id, -1);
			act("Bought item " + id);
		}
	}

	public void SellShopItem(int id) {
		if (!InInv(id))
			return;
		mud.inventory.remove(GetItemPos(id));
		count(mud.shop, id, 1);
		act("Sold item " + id);
	}

	// Magic

	public void CastOnNpc(int spell, int i) {
		act("Cast spell " + spell + " on npc " + NpcId(i));
	}

	public void CastOnItem(int spell, int pos) {
		act("Cast spell " + spell + " on " + item(pos));
	}

	public void CastOnGItem(int spell, int id, int x, int y) {
		act("Cast spell " + spell + " on ground item " + id + " at " + x + "," + y);
	}

	public void CastOnSelf(int spell) {
		act("Cast spell " + spell + " on self");
	}

	// Trade

	public int[] GetPlayerByName(String name) {
		for (int i = 0; i < mud.playerNames.size(); i++)
			if (mud.playerNames.get(i).equalsIgnoreCase(name))
				return new int[] {i, mud.players.get(i)[0], mud.players.get(i)[1]};
		return new int[] {-1, -1, -1};
	}

	public void TradePlayer(int i) {
		mud.tradeScreen = 1;
		mud.offer.clear();
		act("Traded with " + mud.playerNames.get(i));
	}

	public boolean InTradeScreen1() {
		return mud.tradeScreen == 1;
	}

	public boolean InTradeScreen2() {
		return mud.tradeScreen == 2;
	}

	public void AddToOffer(int id, int amount) {
		mud.offer.add(new int[] {id, amount});
		act("Offered " + amount + " of item " + id);
	}

	public void AcceptTrade1() {
		mud.tradeScreen = 2;
		act("Accepted the first trade screen");
	}

	public void AcceptTrade2() {
		for (int[] offered : mud.offer)
			for (int n = 0; n < offered[1] && InInv(offered[0]); n++)
				mud.inventory.remove(GetItemPos(offered[0]));
		mud.offer.clear();
		mud.tradeScreen = 0;
		act("Completed the trade");
	}

	public void DeclineTrade() {
		mud.offer.clear();
		mud.tradeScreen = 0;
		act("Declined the trade");
	}
}
