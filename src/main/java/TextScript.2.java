import java.util.Hashtable;

/**
 * Runs a line-based script. Each entry of lines is one command, lineIndex is the line being run,
 * and variables holds values under names wrapped in '#'.
 */
public class TextScript extends Methods {

    private String version = "TextScript v1.4B";
    private String author = "ExampleAuthor";
    private String[] lines;
    private int lineIndex;
    /**
     * Keys keep their '#' delimiters, for example "#count#".
     */
    private Hashtable variables;
    /**
     * Set by a failing command just before it returns false. It is not cleared when a later line
     * succeeds.
     */
    private String errorMessage;
    /**
     * When true, every executed line is echoed before it runs.
     */
    private boolean debugEnabled = false;
    /**
     * Values read by setvarbyarg, chosen by a zero-based index given in the script.
     */
    private String[] args;
    public static boolean fatigueFlag;
    public static boolean flagFour;
    public static boolean flagS;
    public static boolean countInvFlag;
    public static boolean flagTen;
    public static boolean flagTwelve;
    public static boolean flagA;
    public static boolean flagC;
    public static boolean flagE;
    public static boolean flagG;
    public static boolean flagI;

    /**
     * Runs the command on the current script line. Returns false when the command fails
     * or is not recognised.
     */
    private boolean executeLine() {
        // Any exception thrown while handling the line ends in the catch below and makes the line
        // fail. This covers a non-numeric argument to Integer.parseInt, an args index out of
        // range, or a null from a helper.
        try {
            // The line is lowercased before matching, so commands, labels and every argument are
            // case-insensitive. Text passed on, as to display, speak or a variable name, arrives
            // in lower case too.
            String line = lines[lineIndex].toLowerCase();

            if (debugEnabled) {
                // Prints a 1-based line number, so the first script line shows as "Line 1".
                SysMsg("Line " + IntToStr(lineIndex + 1) + ": " + line);
            }

            // labels, "|" lines and blank lines need no action
            if (line.startsWith("[") && line.endsWith("]")) {
                return true;
            }
            if (line.startsWith("|")) {
                return true;
            }
            // Any line whose first character is a space is skipped, even when a command follows
            // it, so " wait(500)" does nothing. Lines are not trimmed, so a trailing space after
            // ")" makes a command unrecognised.
            if (line.startsWith(" ")) {
                return true;
            }
            if (line.equals("")) {
                return true;
            }

            // A negative result from lookupCode means the label does not exist. The line then
            // fails and errorMessage is set.
            if (line.startsWith("goto(") && line.endsWith(")")) {
                int label = lookupCode(parseArgument(line, 1, false));
                if (label < 0) {
                    errorMessage = "Label not found";
                    return false;
                }
                // After a jump this method still returns true. Where execution continues is
                // decided by setIndex and the caller.
                setIndex(label);
                return true;
            }

            // Every conditional goto below follows the same rule. When the test is false the line
            // succeeds and execution moves on. Only a missing label, met while the test is true,
            // makes it fail, so a misspelled label goes unnoticed until its condition holds.
            if (line.startsWith("gotoifinshop(") && line.endsWith(")")) {
                if (InShop()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifnotinshop(") && line.endsWith(")")) {
                if (!InShop()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifsleeping(") && line.endsWith(")")) {
                if (Sleeping()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifitemisnear(") && line.endsWith(")")) {
                // A first element of -1 means no matching ground item was found. The label is the
                // second argument.
                if (GetItemById(Integer.parseInt(parseArgument(line, 1, true)))[0] != -1) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifitemisnotnear(") && line.endsWith(")")) {
                if (GetItemById(Integer.parseInt(parseArgument(line, 1, true)))[0] == -1) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifnotisleeping(") && line.endsWith(")")) {
                if (!Sleeping()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifincombat(") && line.endsWith(")")) {
                if (InCombat()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifnotincombat(") && line.endsWith(")")) {
                if (!InCombat()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifnonpcnear(") && line.endsWith(")")) {
                // Jumps when GetNpcById finds nothing, shown by -1 in the first element.
                if (GetNpcById(Integer.parseInt(parseArgument(line, 1, true)))[0] == -1) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifnpcnear(") && line.endsWith(")")) {
                if (GetNpcById(Integer.parseInt(parseArgument(line, 1, true)))[0] != -1) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifnoitem(") && line.endsWith(")")) {
                // Jumps when the item id is not in the inventory. The label is the second
                // argument.
                if (!InInv(Integer.parseInt(parseArgument(line, 1, true)))) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifinvfull(") && line.endsWith(")")) {
                // Counts 30 or more items as full: a count of 29 does not jump, 30 does.
                if (CountInv() > 29) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Strict comparison. Values 4 and 4 do not jump, while 3 and 4 do.
            if (line.startsWith("gotoifunder(") && line.endsWith(")")) {
                int arg = Integer.parseInt(parseArgument(line, 1, true));
                int arg2 = Integer.parseInt(parseArgument(line, 2, true));
                if (arg < arg2) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Compares parsed integers, so "007" and "7" are equal.
            if (line.startsWith("gotoifequals(") && line.endsWith(")")) {
                int arg = Integer.parseInt(parseArgument(line, 1, true));
                int arg2 = Integer.parseInt(parseArgument(line, 2, true));
                if (arg == arg2) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Strict comparison. Values 5 and 5 do not jump, while 6 and 5 do.
            if (line.startsWith("gotoifover(") && line.endsWith(")")) {
                int arg = Integer.parseInt(parseArgument(line, 1, true));
                int arg2 = Integer.parseInt(parseArgument(line, 2, true));
                if (arg > arg2) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcountinvover(") && line.endsWith(")")) {
                int arg = Integer.parseInt(parseArgument(line, 1, true));
                if (CountInv() > arg) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcountinvunder(") && line.endsWith(")")) {
                int arg = Integer.parseInt(parseArgument(line, 1, true));
                if (CountInv() < arg) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcountinvis(") && line.endsWith(")")) {
                int arg = Integer.parseInt(parseArgument(line, 1, true));
                if (CountInv() == arg) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifitemcountinvover(") && line.endsWith(")")) {
                // CountInv(itemId) counts only that item, unlike the plain CountInv() used above.
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                int count = Integer.parseInt(parseArgument(line, 2, true));
                if (CountInv(itemId) > count) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifitemcountinvunder(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                int count = Integer.parseInt(parseArgument(line, 2, true));
                if (CountInv(itemId) < count) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifitemcountinvis(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                int count = Integer.parseInt(parseArgument(line, 2, true));
                if (CountInv(itemId) == count) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifmaxstatunder(") && line.endsWith(")")) {
                int statType = Integer.parseInt(parseArgument(line, 1, true));
                int level = Integer.parseInt(parseArgument(line, 2, true));
                if (GetMaxLvl(statType) < level) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifmaxstatover(") && line.endsWith(")")) {
                int statType = Integer.parseInt(parseArgument(line, 1, true));
                int level = Integer.parseInt(parseArgument(line, 2, true));
                if (GetMaxLvl(statType) > level) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcurstatunder(") && line.endsWith(")")) {
                int statType = Integer.parseInt(parseArgument(line, 1, true));
                int level = Integer.parseInt(parseArgument(line, 2, true));
                if (GetMaxLvl(statType) < level) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcurstatover(") && line.endsWith(")")) {
                int statType = Integer.parseInt(parseArgument(line, 1, true));
                int level = Integer.parseInt(parseArgument(line, 2, true));
                if (GetMaxLvl(statType) > level) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcountinvis(") && line.endsWith(")")) {
                int count = Integer.parseInt(parseArgument(line, 1, true));
                if (CountInv() == count) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifcountinvitemis(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                int count = Integer.parseInt(parseArgument(line, 2, true));
                if (CountInv(itemId) == count) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifquestmenu(") && line.endsWith(")")) {
                if (QuestMenu()) {
                    int label = lookupCode(parseArgument(line, 1, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Jumps only when both X and Y match. A different X returns at once without reading Y.
            if (line.startsWith("gotoifatcoords(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                if (GetX() != x) {
                    return true;
                }
                if (GetY() == y) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Tests X alone. The label is the second argument.
            if (line.startsWith("gotoifatxcoord(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                if (GetX() == x) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifatycoord(") && line.endsWith(")")) {
                int y = Integer.parseInt(parseArgument(line, 1, true));
                if (GetY() == y) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifxcoordisover(") && line.endsWith(")")) {
                int compareValue = Integer.parseInt(parseArgument(line, 2, true));
                if (GetX() > compareValue) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifycoordisover(") && line.endsWith(")")) {
                int compareValue = Integer.parseInt(parseArgument(line, 2, true));
                if (GetY() > compareValue) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifxcoordisunder(") && line.endsWith(")")) {
                int compareValue = Integer.parseInt(parseArgument(line, 2, true));
                if (GetX() < compareValue) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifycoordisunder(") && line.endsWith(")")) {
                int compareValue = Integer.parseInt(parseArgument(line, 2, true));
                if (GetY() < compareValue) {
                    int label = lookupCode(parseArgument(line, 2, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Tests whether the tile given by the first two arguments can be reached. The label is
            // the third argument.
            if (line.startsWith("gotoifnotreachable(") && line.endsWith(")")) {
                if (!IsReachable(Integer.parseInt(parseArgument(line, 1, true)),
                        Integer.parseInt(parseArgument(line, 2, true)))) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifisreachable(") && line.endsWith(")")) {
                if (IsReachable(Integer.parseInt(parseArgument(line, 1, true)),
                        Integer.parseInt(parseArgument(line, 2, true)))) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Jumps when either coordinate differs, the exact opposite of gotoifatcoords.
            if (line.startsWith("gotoifnotatcoords(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                if (GetX() != x || GetY() != y) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            if (line.startsWith("gotoifatcoords(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                if (GetX() != x) {
                    return true;
                }
                if (GetY() == y) {
                    int label = lookupCode(parseArgument(line, 3, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Strict comparison. With distance 5 it jumps only for DistanceTo results below 5.
            if (line.startsWith("gotoifdistancetoisunder(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                int distance = Integer.parseInt(parseArgument(line, 3, true));
                if (DistanceTo(x, y) < distance) {
                    int label = lookupCode(parseArgument(line, 4, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // Strict comparison. With distance 5 a result of exactly 5 does not jump.
            if (line.startsWith("gotoifdistancetoisover(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                int distance = Integer.parseInt(parseArgument(line, 3, true));
                if (DistanceTo(x, y) > distance) {
                    int label = lookupCode(parseArgument(line, 4, false));
                    if (label < 0) {
                        errorMessage = "Label not found";
                        return false;
                    }
                    setIndex(label);
                }
                return true;
            }

            // The name must be wrapped in '#', otherwise defineVariable fails the line with
            // "Invalid variable name".
            if (line.startsWith("setvar(") && line.endsWith(")")) {
                return defineVariable(parseArgument(line, 1, false), parseArgument(line, 2, true));
            }

            if (line.startsWith("setvarbygetinput(") && line.endsWith(")")) {
                // The value stored is whatever GetInput returns for the prompt given as the second
                // argument.
                return defineVariable(parseArgument(line, 1, false), GetInput(parseArgument(line, 2, true)));
            }

            if (line.startsWith("setvarbyarg(") && line.endsWith(")")) {
                // The second argument is a zero-based index into args. With two args, index 2
                // throws, and the line fails through the catch without a message.
                if (args.length > 0) {
                    return defineVariable(parseArgument(line, 1, false),
                            args[Integer.parseInt(parseArgument(line, 2, true))]);
                }
                // With no args the script is ended and the line also reports failure.
                End("No Args Were Passed!");
                return false;
            }

            if (line.startsWith("display(") && line.endsWith(")")) {
                Display(parseArgument(line, 1, true));
                return true;
            }

            if (line.startsWith("sysmsg(") && line.endsWith(")")) {
                SysMsg(parseArgument(line, 1, true));
                return true;
            }

            if (line.startsWith("wait(") && line.endsWith(")")) {
                Wait(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("walkto(") && line.endsWith(")")) {
                WalkTo(Integer.parseInt(parseArgument(line, 1, true)), Integer.parseInt(parseArgument(line, 2, true)));
                return true;
            }

            if (line.startsWith("walktowait(") && line.endsWith(")")) {
                WalkToWait(Integer.parseInt(parseArgument(line, 1, true)), Integer.parseInt(parseArgument(line, 2, true)));
                return true;
            }

            if (line.startsWith("forcewalkto(") && line.endsWith(")")) {
                ForceWalkTo(Integer.parseInt(parseArgument(line, 1, true)), Integer.parseInt(parseArgument(line, 2, true)));
                return true;
            }

            if (line.startsWith("forcewalktowait(") && line.endsWith(")")) {
                ForceWalkToWait(Integer.parseInt(parseArgument(line, 1, true)),
                        Integer.parseInt(parseArgument(line, 2, true)));
                return true;
            }

            if (line.startsWith("sleep(") && line.endsWith(")")) {
                // The line does not finish until Sleeping() turns false. That is checked once a
                // second, with no upper limit.
                SleepIfAt(Integer.parseInt(parseArgument(line, 1, true)));
                // keep waiting while the character is still asleep
                while (Sleeping()) {
                    Wait(1000);
                }
                return true;
            }

            // Matched by prefix only, with no parentheses required. Any line beginning with this
            // text runs the command, whatever follows.
            if (line.startsWith("startscanformods")) {
                StartScanForMods();
                return true;
            }

            if (line.startsWith("stopscanformods")) {
                StopScanForMods();
                return true;
            }

            // Prefix match as above. It only acts when a popup is open, and it succeeds either
            // way.
            if (line.startsWith("closepopup")) {
                if (IsPopup()) {
                    ClosePopup();
                }
                return true;
            }

            // Prefix match with no ")" check, unlike most commands.
            if (line.startsWith("showmessage")) {
                ShowMessage(parseArgument(line, 1, false));
                return true;
            }

            if (line.startsWith("autologin(") && line.endsWith(")")) {
                // Only the exact text "true" turns this on. Since the line is lowercased, "TRUE"
                // and "True" count as well, while "1" or "yes" count as false.
                AutoLogin(parseArgument(line, 1, false).equals("true"));
                return true;
            }

            if (line.startsWith("hopserv(") && line.endsWith(")")) {
                // Same rule as autologin: only "true", in any case, counts as true.
                HopServer(parseArgument(line, 1, false).equals("true"));
                return true;
            }

            if (line.startsWith("attacknpcbyid(") && line.endsWith(")")) {
                // Several ids may be given, separated by ';'. Entries starting with '#' are
                // swapped for their variable value before parseInts. For example "11;#guard#"
                // becomes 11 plus whatever is stored under "#guard#".
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] npc = GetNpcById(parseInts(ids));
                // When no matching npc is found the line still succeeds, so the script carries on
                // rather than stopping.
                if (npc[0] == -1) {
                    return true;
                }
                // An attack is started only while not already fighting, so repeating this line
                // during a fight does nothing.
                if (!InCombat()) {
                    AttackNpc(npc[0]);
                }
                return true;
            }

            if (line.startsWith("attackallnpcbyid(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                // Unlike attacknpcbyid, this attacks whether or not a fight is on, and it looks
                // the npc up through GetAllNpcById.
                int[] npc = GetAllNpcById(parseInts(ids));
                if (npc[0] != -1) {
                    AttackNpc(npc[0]);
                }
                return true;
            }

            if (line.startsWith("thievenpc(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] npc = GetNpcById(parseInts(ids));
                if (npc[0] == -1) {
                    return true;
                }
                // npc[1] and npc[2] are used as the npc's tile. The theft is only tried when that
                // tile is reachable, otherwise the line succeeds without acting.
                if (IsReachable(npc[1], npc[2])) {
                    ThieveNpc(npc[0]);
                }
                return true;
            }

            if (line.startsWith("talktonpc(") && line.endsWith(")")) {
                // keep talking to the npc until its menu opens
                while (!QuestMenu()) {
                    // The id is parsed again on each pass. There is no time limit: the line
                    // returns only once a menu is open, and each talk attempt is followed by a 1.5
                    // second wait.
                    int[] npc = GetNpcByIdNotTalk(Integer.parseInt(parseArgument(line, 1, true)));
                    if (npc[0] != -1 && IsReachable(npc[1], npc[2])) {
                        TalkToNpc(npc[0]);
                        Wait(1500);
                    }
                }
                return true;
            }

            if (line.startsWith("tradewith(") && line.endsWith(")")) {
                // The first element returned by GetPlayerByName is passed on as it is.
                TradePlayer(GetPlayerByName(parseArgument(line, 1, true))[0]);
                return true;
            }

            if (line.startsWith("offer(") && line.endsWith(")")) {
                AddToOffer(Integer.parseInt(parseArgument(line, 1, true)),
                        Integer.parseInt(parseArgument(line, 2, true)));
                return true;
            }

            // Matched by prefix, so extra text after "accept1()" still runs it. It acts only while
            // the first trade screen is open.
            if (line.startsWith("accept1()")) {
                if (InTradeScreen1()) {
                    AcceptTrade1();
                }
                return true;
            }

            // Acts only while the second trade screen is open, otherwise it succeeds without
            // acting.
            if (line.startsWith("accept2()")) {
                if (InTradeScreen2()) {
                    AcceptTrade2();
                }
                return true;
            }

            if (line.startsWith("declinetrade()")) {
                // Declines from either trade screen. With no trade open the line just succeeds.
                if (InTradeScreen1() || InTradeScreen2()) {
                    DeclineTrade();
                }
                return true;
            }

            if (line.startsWith("castonnpc(") && line.endsWith(")")) {
                int spell = Integer.parseInt(parseArgument(line, 1, true));
                // The spell is cast only when a matching npc is found. Without one the line still
                // succeeds.
                int[] npc = GetAllNpcById(Integer.parseInt(parseArgument(line, 2, true)));
                if (npc[0] != -1) {
                    CastOnNpc(spell, npc[0]);
                }
                return true;
            }

            if (line.startsWith("castonitem(") && line.endsWith(")")) {
                int spell = Integer.parseInt(parseArgument(line, 1, true));
                // GetItemPos returns -1 when the item is not carried, and then nothing is cast.
                int itemPos = GetItemPos(Integer.parseInt(parseArgument(line, 2, true)));
                if (itemPos != -1) {
                    CastOnItem(spell, itemPos);
                }
                return true;
            }

            if (line.startsWith("castongrounditem(") && line.endsWith(")")) {
                int spell = Integer.parseInt(parseArgument(line, 1, true));
                int[] item = GetItemById(Integer.parseInt(parseArgument(line, 2, true)));
                // CastOnGItem receives the found entry's first three elements in order.
                if (item[0] != -1) {
                    CastOnGItem(spell, item[0], item[1], item[2]);
                }
                return true;
            }

            if (line.startsWith("castonself(") && line.endsWith(")")) {
                CastOnSelf(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("answer(") && line.endsWith(")")) {
                int option = Integer.parseInt(parseArgument(line, 1, true));
                // The option is chosen only while a menu is open. Otherwise the line succeeds
                // without choosing.
                if (QuestMenu()) {
                    Answer(option);
                }
                return true;
            }

            if (line.startsWith("withdraw(") && line.endsWith(")")) {
                int withdrawId = Integer.parseInt(parseArgument(line, 1, true));
                int withdrawAmount = Integer.parseInt(parseArgument(line, 2, true));
                // Loops until the bank is open. Each pass talks to any of the BANKERS until a menu
                // shows, waits, and picks the first option. The line returns only from inside this
                // loop or through an exception.
                while (true) {
                    if (InBank()) {
                        Withdraw(withdrawId, withdrawAmount);
                        return true;
                    }
                    // talk to a banker until the menu opens, then pick its first option
                    while (!QuestMenu()) {
                        int[] banker = GetNpcByIdNotTalk(BANKERS);
                        if (banker[0] != -1) {
                            TalkToNpc(banker[0]);
                            Wait(1000);
                        }
                    }
                    Wait(2000);
                    Answer(0);
                }
            }

            // Same bank-opening loop as withdraw, but with a one second pause before answering.
            if (line.startsWith("deposit(") && line.endsWith(")")) {
                int depositId = Integer.parseInt(parseArgument(line, 1, true));
                int depositAmount = Integer.parseInt(parseArgument(line, 2, true));
                while (true) {
                    if (InBank()) {
                        Deposit(depositId, depositAmount);
                        return true;
                    }
                    // talk to a banker until the menu opens, then pick its first option
                    while (!QuestMenu()) {
                        int[] banker = GetNpcByIdNotTalk(BANKERS);
                        if (banker[0] != -1) {
                            TalkToNpc(banker[0]);
                            Wait(1000);
                        }
                    }
                    Wait(1000);
                    Answer(0);
                }
            }

            if (line.startsWith("closebank()")) {
                CloseBank();
                return true;
            }

            if (line.startsWith("closeshop()")) {
                CloseShop();
                return true;
            }

            if (line.startsWith("buyitem(") && line.endsWith(")")) {
                BuyShopItem(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("sellitem(") && line.endsWith(")")) {
                SellShopItem(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("setfightmode(") && line.endsWith(")")) {
                SetMode(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("prayeron(") && line.endsWith(")")) {
                PrayerOn(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("prayeroff(") && line.endsWith(")")) {
                PrayerOff(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("useitem(") && line.endsWith(")")) {
                UseItem(GetItemPos(Integer.parseInt(parseArgument(line, 1, true))));
                return true;
            }

            if (line.startsWith("useitem2(") && line.endsWith(")")) {
                UseItem2(GetItemPos(Integer.parseInt(parseArgument(line, 1, true))));
                return true;
            }

            if (line.startsWith("useitemwithitem(") && line.endsWith(")")) {
                int firstId = Integer.parseInt(parseArgument(line, 1, true));
                int secondId = Integer.parseInt(parseArgument(line, 2, true));
                UseItemWithItem(GetItemPos(firstId), GetItemPos(secondId));
                return true;
            }

            if (line.startsWith("useitemwithgrounditem(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                int[] groundItem = GetItemById(Integer.parseInt(parseArgument(line, 2, true)));
                UseItemOnGItem(GetItemPos(itemId), groundItem[1], groundItem[2], groundItem[0]);
                return true;
            }

            if (line.startsWith("useonobject(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                int[] object = GetObjectById(Integer.parseInt(parseArgument(line, 2, true)));
                UseOnObject(GetItemPos(itemId), object[1], object[2]);
                return true;
            }

            if (line.startsWith("dropitem(") && line.endsWith(")")) {
                DropItem(GetItemPos(Integer.parseInt(parseArgument(line, 1, true))));
                return true;
            }

            if (line.startsWith("wearitem(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                // The item is worn only when it is not already, so running the line twice leaves
                // it worn.
                if (!WearingItem(GetItemPos(itemId))) {
                    WearItem(GetItemPos(itemId));
                }
                return true;
            }

            if (line.startsWith("removeitem(") && line.endsWith(")")) {
                int itemId = Integer.parseInt(parseArgument(line, 1, true));
                // The item is taken off only when it is worn. Otherwise the line succeeds without
                // acting.
                if (WearingItem(GetItemPos(itemId))) {
                    RemoveItem(GetItemPos(itemId));
                }
                return true;
            }

            if (line.startsWith("atwallobjectbyid(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] wallObject = GetWallObjectById(parseInts(ids));
                // Uses the found object's tile from elements 1 and 2. When none is found the line
                // succeeds without acting.
                if (wallObject[0] != -1) {
                    AtWallObject(wallObject[1], wallObject[2]);
                }
                return true;
            }

            if (line.startsWith("atwallobjectbycoords(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                // The id only decides whether to act, by checking that GetWallObjectById finds
                // one. The action goes to the given x and y, not to where that object was found.
                if (GetWallObjectById(Integer.parseInt(parseArgument(line, 3, true)))[0] != -1) {
                    AtWallObject(x, y);
                }
                return true;
            }

            if (line.startsWith("atwallobjectbycoords2(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                if (GetWallObjectById(Integer.parseInt(parseArgument(line, 3, true)))[0] != -1) {
                    AtWallObject2(x, y);
                }
                return true;
            }

            if (line.startsWith("atwallobjectbyid2(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] wallObject = GetWallObjectById(parseInts(ids));
                if (wallObject[0] != -1) {
                    AtWallObject2(wallObject[1], wallObject[2]);
                }
                return true;
            }

            if (line.startsWith("atobjectbyid(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] object = GetObjectById(parseInts(ids));
                if (object[0] != -1) {
                    AtObject(object[1], object[2]);
                }
                return true;
            }

            if (line.startsWith("atobjectbycoords(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                // As with the wall-object form, the id only gates the action, and the given x and
                // y are used.
                if (GetObjectById(Integer.parseInt(parseArgument(line, 3, true)))[0] != -1) {
                    AtObject(x, y);
                }
                return true;
            }

            if (line.startsWith("atobjectbyid2(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] object = GetObjectById(parseInts(ids));
                if (object[0] != -1) {
                    AtObject2(object[1], object[2]);
                }
                return true;
            }

            if (line.startsWith("atobjectbycoords2(") && line.endsWith(")")) {
                int x = Integer.parseInt(parseArgument(line, 1, true));
                int y = Integer.parseInt(parseArgument(line, 2, true));
                if (GetObjectById(Integer.parseInt(parseArgument(line, 3, true)))[0] != -1) {
                    AtObject2(x, y);
                }
                return true;
            }

            if (line.startsWith("pickupitembyid(") && line.endsWith(")")) {
                String[] ids = parseArgument(line, 1, false).split(";");
                for (int index = 0; index < ids.length; index++) {
                    if (ids[index].startsWith("#")) {
                        ids[index] = lookupValue(ids[index]);
                    }
                }
                int[] item = GetItemById(parseInts(ids));
                if (item[0] != -1) {
                    // PickupItem takes the tile first and the entry's first element last. The 400
                    // ms pause follows every pickup.
                    PickupItem(item[1], item[2], item[0]);
                    Wait(400);
                }
                return true;
            }

            if (line.startsWith("unlockmode(") && line.endsWith(")")) {
                UnlockMode();
                return true;
            }

            if (line.startsWith("lockmode(") && line.endsWith(")")) {
                LockMode(Integer.parseInt(parseArgument(line, 1, true)));
                return true;
            }

            if (line.startsWith("speak(") && line.endsWith(")")) {
                Speak(parseArgument(line, 1, true));
                return true;
            }

            if (line.startsWith("chatfilter(") && line.endsWith(")")) {
                // Same rule as autologin: only "true", in any case, counts as true.
                ChatFilterOn(parseArgument(line, 1, false).equals("true"));
                return true;
            }

            if (line.startsWith("end(") && line.endsWith(")")) {
                // The script is ended, yet the line itself reports success.
                End(parseArgument(line, 1, false));
                return true;
            }

            // Prefix match, so anything after "die()" is ignored.
            if (line.startsWith("die()")) {
                Die();
                return true;
            }

            // Matched by prefix with no ")" check.
            if (line.startsWith("takepic(")) {
                SaveScreenShot(parseArgument(line, 1, true));
                return true;
            }

            // An unrecognised command fails without setting errorMessage.
            return false;
        } catch (Exception e) {
            // The exception is dropped and errorMessage is not set here.
            return false;
        }
    }

    /** Stores a script variable; its name has to start and end with '#'. */
    private boolean defineVariable(String name, String value) {
        try {
            // A lone "#" passes both checks, since its single character is both first and last.
            // "#x#" passes, "#x" and "x#" do not.
            if (name.startsWith("#") && name.endsWith("#")) {
                // Hashtable rejects a null key or value by throwing, which ends in the catch
                // below.
                variables.put(name, value);
                return true;
            }
            errorMessage = "Invalid variable name";
            return false;
        } catch (Exception e) {
            // Also reached when name is null, through the startsWith call.
            errorMessage = "Variable already exists";
            return false;
        }
    }

}
