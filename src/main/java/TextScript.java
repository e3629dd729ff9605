import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * Runs a text script from the TextScripts folder. The lines are loaded, then bracketed labels are
 * indexed in codes, then each line is run in order through executeLine.
 */
public class TextScript extends Methods {

	private String version = "TextScript v1.4B";
	/**
	 * These flags are static, so every instance shares them. Each new TextScript rewrites the
	 * odd-numbered flags from the even-numbered ones.
	 */
	public static boolean flagOne;
	private String author = "ScriptWriter";
	public static boolean flagTwo;
	/**
	 * Allocated by reset() with 1024 slots, which caps how many script lines can be held.
	 */
	private String[] lines;
	public static boolean flagThree;
	private int lineCount;
	public static boolean flagFour;
	public static boolean flagFive;
	/**
	 * Maps each label's full text in lower case, brackets included, to its line index as produced
	 * by IntToStr.
	 */
	private Hashtable codes;
	public static boolean flagSix;
	/**
	 * Zero-based index of the line being run. Error messages add 1 to it.
	 */
	private int lineIndex;
	public static boolean flagSeven;
	/**
	 * Keys keep their '#' delimiters, for example "#count#".
	 */
	private Hashtable variables;
	public static boolean flagEight;
	public static boolean flagNine;
	/**
	 * Set by a failing command just before it returns false. It is not cleared when a later line
	 * succeeds.
	 */
	private String errorMessage;
	public static boolean flagTen;
	public static boolean flagEleven;
	public static boolean flagTwelve;
	public static boolean flagThirteen;
	public static boolean flagFourteen;
	/**
	 * When true, every executed line is echoed before it runs.
	 */
	private boolean debugEnabled = false;
	public static boolean flagFifteen;
	public static boolean flagSixteen;
	// Accounts that may control this script through chat commands
	private String[] presetNames = {"SampleUser01", "SampleUser02", "SampleUser03", "SampleUser04", "SampleUser05", "SampleUser06", "SampleUser07", "SampleUser08", "SampleUser09", "SampleUser10"};

	public static boolean flagSeventeen;
	public static boolean flagEighteen;
	public static boolean flagNineteen;
	public static boolean flagTwenty;
	public static boolean flagTwentyOne;
	public static boolean flagTwentyTwo;
	/**
	 * Values read by setvarbyarg, chosen by a zero-based index given in the script.
	 */
	private String[] args;
	private boolean outdated;

	private Hashtable cache;

	public static boolean fatigueFlag;
	public static boolean flagS;
	public static boolean countInvFlag;
	public static boolean flagA;
	public static boolean flagC;
	public static boolean flagE;
	public static boolean flagG;
	public static boolean flagI;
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

	public TextScript(mudclient mud) {
        super(mud);
        // Only even-numbered flags are read here, and the blocks below write only odd-numbered
        // flags and flagTwentyOne. So these copies stay equal to the fields for the whole
        // constructor.
        boolean live_twenty_two = flagTwentyTwo;
        boolean live_twenty = flagTwenty;
        boolean live_eighteen = flagEighteen;
        boolean live_sixteen = flagSixteen;
        boolean live_fourteen = flagFourteen;
        boolean live_twelve = flagTwelve;
        boolean live_ten = flagTen;
        boolean live_eight = flagEight;
        boolean live_six = flagSix;
        boolean live_four = flagFour;
        boolean live_two = flagTwo;

        // Each block derives one guard flag from the values read above.
        label_a1:
        {
            // When flagTwo, flagFour and flagSix are all false, the block breaks early and flagOne
            // keeps its value. Example: flagSix false, flagFour false, flagTwo true flips flagOne.
            // Flags six true, four false, two true store false.
            boolean value = live_two;
            boolean next = live_four;
            if (!live_six) {
                if (!next) {
                    if (!value)
                        break label_a1;
                    value = flagOne;
                }
                next = live_four;
            }
            if (!next)
                value = !value;
            flagOne = value;
        }
        label_a2:
        {
            boolean value = live_four;
            boolean next = live_six;
            if (!live_eight) {
                if (!next) {
                    if (!value)
                        break label_a2;
                    value = flagThree;
                }
                next = live_six;
            }
            if (!next)
                value = !value;
            flagThree = value;
        }
        label_a3:
        {
            boolean value = live_six;
            boolean next = live_eight;
            if (!live_ten) {
                if (!next) {
                    if (!value)
                        break label_a3;
                    value = flagFive;
                }
                next = live_eight;
            }
            if (!next)
                value = !value;
            flagFive = value;
        }
        label_a4:
        {
            boolean value = live_eight;
            boolean next = live_ten;
            if (!live_twelve) {
                if (!next) {
                    if (!value)
                        break label_a4;
                    value = flagSeven;
                }
                next = live_ten;
            }
            if (!next)
                value = !value;
            flagSeven = value;
        }
        label_a5:
        {
            boolean value = live_ten;
            boolean next = live_twelve;
            if (!live_fourteen) {
                if (!next) {
                    if (!value)
                        break label_a5;
                    value = flagNine;
                }
                next = live_twelve;
            }
            if (!next)
                value = !value;
            flagNine = value;
        }
        label_a6:
        {
            boolean value = live_twelve;
            boolean next = live_fourteen;
            if (!live_sixteen) {
                if (!next) {
                    if (!value)
                        break label_a6;
                    value = flagEleven;
                }
                next = live_fourteen;
            }
            if (!next)
                value = !value;
            flagEleven = value;
        }
        label_a7:
        {
            boolean value = live_fourteen;
            boolean next = live_sixteen;
            if (!live_eighteen) {
                if (!next) {
                    if (!value)
                        break label_a7;
                    value = flagThirteen;
                }
                next = live_sixteen;
            }
            if (!next)
                value = !value;
            flagThirteen = value;
        }
        label_a8:
        {
            boolean value = live_sixteen;
            boolean next = live_eighteen;
            if (!live_twenty) {
                if (!next) {
                    if (!value)
                        break label_a8;
                    value = flagFifteen;
                }
                next = live_eighteen;
            }
            if (!next)
                value = !value;
            flagFifteen = value;
        }
        label_a9:
        {
            boolean value = live_eighteen;
            boolean next = live_twenty;
            if (!live_twenty_two) {
                if (!next) {
                    if (!value)
                        break label_a9;
                    value = flagSeventeen;
                }
                next = live_twenty;
            }
            if (!next)
                value = !value;
            flagSeventeen = value;
        }
        label_a10:
        {
            // With flagTwentyTwo false, flagNineteen flips when flagTwenty is true and is left
            // alone otherwise. With flagTwentyTwo true, it takes flagTwenty's value.
            boolean value = live_twenty;
            if (!live_twenty_two) {
                if (!value)
                    break label_a10;
                value = flagNineteen;
            }
            if (!live_twenty_two)
                value = !value;
            flagNineteen = value;
        }
        // Only flagTwentyTwo causes flagTwentyOne to flip.
        if (live_twenty_two) {
            flagTwentyOne = !flagTwentyOne;
        }
    }

    // Reset the interpreter before running a new script.
    private void reset() {
		// Every run starts from empty tables and slot 0, so labels, variables and lines from a
		// previous script never carry over.
		lines = new String[1024];
		lineCount = 0;
		codes = new Hashtable();
		lineIndex = 0;
		variables = new Hashtable();
		errorMessage = "";
        checkVersion();
	}

    // Load the chosen script from disk, index its labels, then run it line by line.
    public void MainBody(String[] args) {
        // The flags are read once. Changes to the static fields while a script runs are not seen
        // by this method.
        boolean live_twenty_two = flagTwentyTwo;
        int live_twenty = flagTwenty ? 1 : 0;
        int live_eighteen = flagEighteen ? 1 : 0;
        int live_sixteen = flagSixteen ? 1 : 0;
        int live_fourteen = flagFourteen ? 1 : 0;
        int live_twelve = flagTwelve ? 1 : 0;
        int live_ten = flagTen ? 1 : 0;
        int live_eight = flagEight ? 1 : 0;
        int live_six = flagSix ? 1 : 0;
        int live_four = flagFour ? 1 : 0;
        int live_two = flagTwo ? 1 : 0;

        reset();

        this.args = args;
        String script_dir = System.getProperty("user.dir") + "/TextScripts/";
        // choice indexes this same array, so the names shown to the user and the file opened
        // always come from one listing.
        String[] files = new File(script_dir).list();
        int choice = GetOption("Select which script you wish to run", files);

        // Read every line of the script; "start" becomes the first line scanned for labels.
        int start;
        scan:
        {
            loaded:
            {
                Exception error;
                failed:
                {
                    BufferedReader reader;
                    try {
                        // If the file cannot be opened, the error text is displayed and no lines
                        // are loaded. With all flags false, the run then ends at once with "Script
                        // finished...".
                        reader = new BufferedReader(new FileReader(script_dir + files[choice]));
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    while (true) {
                        int eof;
                        try {
                            String line;
                            if ((line = reader.readLine()) == null) {
                                reader.close();
                                eof = 1;
                            } else {
                                // Lines are trimmed, so commands and labels may be indented. Blank
                                // lines are kept as empty entries, which keeps lineIndex + 1 equal
                                // to the line number in the file.
                                lines[lineCount++] = line.trim();
                                eof = 0;
                            }
                        } catch (Exception e) {
                            // After a read failure, the error is displayed and the lines read so
                            // far are still scanned and run.
                            error = e;
                            break;
                        }
                        while (true) {
                            int check;
                            guarded:
                            {
                                // At end of file with all flags false, every guard stays 0 and the
                                // code exits through break loaded. That skips the error display.
                                if (eof != 0) {
                                    start = live_four;
                                    check = live_six;
                                    if (live_twenty_two || live_twenty != 0) {
                                        break guarded;
                                    }
                                    int guard = live_eighteen;
                                    if (!live_twenty_two) {
                                        if (guard != 0) {
                                            break guarded;
                                        }
                                        guard = live_sixteen;
                                    }
                                    int guardTwo = live_twenty;
                                    if (!live_twenty_two) {
                                        if (guardTwo == 0) {
                                            if (guard != 0) {
                                                break guarded;
                                            }
                                            guard = live_fourteen;
                                        }
                                        guardTwo = live_eighteen;
                                    }
                                    int guardThree = live_twenty;
                                    if (!live_twenty_two) {
                                        if (guardThree == 0) {
                                            if (guardTwo == 0) {
                                                if (guard != 0) {
                                                    break guarded;
                                                }
                                                guard = live_twelve;
                                            }
                                            guardTwo = live_sixteen;
                                        }
                                        guardThree = live_eighteen;
                                    }
                                    if (guardThree == 0) {
                                        if (guardTwo == 0) {
                                            if (guard != 0) {
                                                break guarded;
                                            }
                                            guard = live_ten;
                                        }
                                        guardTwo = live_fourteen;
                                    }
                                    if (guardTwo == 0) {
                                        if (guard != 0) {
                                            break guarded;
                                        }
                                        guard = live_eight;
                                    }
                                    if (guard != 0) {
                                        break guarded;
                                    }
                                    if (check == 0) {
                                        if (start == 0) {
                                            break loaded;
                                        }
                                        eof = 0;
                                        continue;
                                    }
                                } else {
                                    // With all flags false, start and check stay 0 after a line is
                                    // read. The inner loop then exits to read the next line.
                                    start = live_two;
                                }
                                check = live_four;
                            }
                            if (check != 0) {
                                break scan;
                            }
                            if (start != 0) {
                                break loaded;
                            }
                            if (live_two == 0) {
                                break;
                            }
                            eof = 1;
                        }
                    }
                }
                // Only reached through a failure that set error. A clean end of file jumps past
                // this point.
                Display(error.toString());
            }
            // Whether loading succeeded or failed, the label scan begins at the first line.
            start = 0;
        }

		// Collect all labels in the current script.
        int index = start;
        int position = 0;
        int limit = 0;
        TextScript script = null;
        int nextLine = 0;
        int stop = 0;
        int state;
        while (true) {
            if (index < lineCount) {
                // A label is a trimmed line that starts with "[" and ends with "]", such as
                // "[loop]". A lone "[" is not a label.
                position = lines[index].startsWith("[") ? 1 : 0;
                limit = live_two;
                if (live_four != 0) {
                    state = 2;
                    break;
                }
                if (limit != 0) {
                    state = 1;
                    break;
                }
                label:
                {
                    if (live_two == 0) {
                        if (position == 0) {
                            break label;
                        }
                        String line = lines[index];
                        if (live_two != 0) {
                            break label;
                        }
                        position = line.endsWith("]") ? 1 : 0;
                    }
                    if (position != 0) {
                        // If a label appears twice, Hashtable.put replaces the entry, so the later
                        // line wins. Example: "[loop]" at index 4 maps to IntToStr(4).
                        codes.put(lines[index].toLowerCase(), IntToStr(index));
                    }
                }
                index++;
                if (live_two == 0) {
                    continue;
                }
            }
            // With all flags false, the scan finishes here with lineIndex set to 0 and state 0, so
            // the run begins at the first line.
            script = this;
            nextLine = 0;
            stop = live_four;
            if (!live_twenty_two) {
                int guard = live_twenty;
                if (!live_twenty_two) {
                    if (guard != 0) {
                        state = 4;
                        break;
                    }
                    guard = live_eighteen;
                }
                int guardTwo = live_twenty;
                if (!live_twenty_two) {
                    if (guardTwo == 0) {
                        if (guard != 0) {
                            state = 4;
                            break;
                        }
                        guard = live_sixteen;
                    }
                    guardTwo = live_eighteen;
                }
                int guardThree = live_twenty;
                if (!live_twenty_two) {
                    if (guardThree == 0) {
                        if (guardTwo == 0) {
                            if (guard != 0) {
                                state = 4;
                                break;
                            }
                            guard = live_fourteen;
                        }
                        guardTwo = live_sixteen;
                    }
                    guardThree = live_eighteen;
                }
                int guardFour = live_twenty;
                if (!live_twenty_two) {
                    if (guardFour == 0) {
                        if (guardThree == 0) {
                            if (guardTwo == 0) {
                                if (guard != 0) {
                                    state = 4;
                                    break;
                                }
                                guard = live_twelve;
                            }
                            guardTwo = live_fourteen;
                        }
                        guardThree = live_sixteen;
                    }
                    guardFour = live_eighteen;
                }
                if (live_twenty == 0) {
                    if (guardFour == 0) {
                        if (guardThree == 0) {
                            if (guardTwo == 0) {
                                if (guard != 0) {
                                    state = 4;
                                    break;
                                }
                                guard = live_ten;
                            }
                            guardTwo = live_twelve;
                        }
                        guardThree = live_fourteen;
                    }
                    guardFour = live_sixteen;
                }
                if (guardFour == 0) {
                    if (guardThree == 0) {
                        if (guardTwo == 0) {
                            if (guard != 0) {
                                state = 4;
                                break;
                            }
                            guard = live_eight;
                        }
                        guardTwo = live_ten;
                    }
                    guardThree = live_twelve;
                }
                if (guardThree == 0) {
                    if (guardTwo == 0) {
                        if (guard != 0) {
                            state = 4;
                            break;
                        }
                        guard = live_six;
                    }
                    guardTwo = live_eight;
                }
                if (guardTwo == 0) {
                    if (guard != 0) {
                        state = 4;
                        break;
                    }
                    guard = live_six;
                }
                if (guard == 0) {
                    if (stop == 0) {
                        script.lineIndex = nextLine;
                        state = 0;
                    } else {
                        state = 3;
                    }
                } else {
                    state = 4;
                }
            } else {
                state = 4;
            }
            break;
        }

        // Execute the script one line at a time until the last line is passed.
        while (true) {
            run:
            {
                int flag;
                switch (state) {
                    case 0:
                        // lineIndex is read again on each pass, so whatever executeLine leaves in
                        // it decides where the run continues.
                        position = lineIndex;
                        state = 1;
                        continue;
                    case 1:
                        limit = lineCount;
                        state = 2;
                        continue;
                    case 2:
                        // The run continues only while the current index is below lineCount. An
                        // empty script ends on the first check.
                        if (position < limit) {
                            break run;
                        }
                        flag = live_four;
                        break;
                    case 3:
                        stop = live_four;
                        state = 4;
                        continue;
                    default:
                        if (stop == 0) {
                            if (nextLine != 0) {
                                script.End("Script finished...");
                                return;
                            }
                            nextLine = live_two;
                        }
                        if (live_four == 0) {
                            if (nextLine == 0) {
                                // A false return is reported with a 1-based line number taken from
                                // lineIndex after the call.
                                if (!script.executeLine()) {
                                    End("Error on line #" + IntToStr(lineIndex + 1));
                                }
                                script = this;
                            }
                            // The next line is the one after wherever lineIndex now points. If a
                            // line set it to a label at index 4, index 5 runs next, not the label
                            // line itself.
                            nextLine = script.lineIndex + 1;
                        }
                        script.lineIndex = nextLine;
                        flag = live_two;
                        if (live_six == 0) {
                            if (flag != 0) {
                                flag = live_four;
                                break;
                            }
                            // Back to state 0 so the bounds check runs before every line.
                            state = 0;
                            continue;
                        }
                        break;
                }
                // Reached once the index passes the last line. The script then ends with the
                // finished message.
                if (flag == 0) {
                    script = this;
                    script.End("Script finished...");
                    return;
                }
            }
            script = this;
            nextLine = live_two;
            state = 3;
        }
	}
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
            // it. Lines are trimmed when the script is loaded, so a loaded line never starts so.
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
                if (GetCurLvl(statType) < level) {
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
                if (GetCurLvl(statType) > level) {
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
                int compareValue = Integer.parseInt(parseArgument(line, 1, true));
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
                int compareValue = Integer.parseInt(parseArgument(line, 1, true));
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
                int compareValue = Integer.parseInt(parseArgument(line, 1, true));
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
                int compareValue = Integer.parseInt(parseArgument(line, 1, true));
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

    /*
     * Returns the argument at position argNum (1-based) of a call such as "cmd(a,b,c)".
     * When resolveTokens is set, #name# tokens are replaced by variable values
     * and $name$ tokens by their resolved values.
     */
    private String parseArgument(String line, int argNum, boolean resolveTokens)
    {
        String result = null;

        if (argNum == 1)
        {
            String rest = line.substring(line.indexOf("(") + 1);
            // The first argument ends at the next comma, or at ")" when it is the only one.
            String delimiter = rest.indexOf(",") > -1 ? "," : ")";
            result = rest.substring(0, rest.indexOf(delimiter));
        }
        else if (argNum == 2)
        {
            String rest = line.substring(line.indexOf(",") + 1);
            String delimiter = rest.indexOf(",") > -1 ? "," : ")";
            result = rest.substring(0, rest.indexOf(delimiter));
        }
        else if (argNum >= 3)
        {
            // Arguments past the second are found by skipping argNum-1 commas. For "cmd(a,b,c)"
            // with argNum 3, two skips leave "c)", so the result is "c".
            String rest = line.substring(line.indexOf(",") + 1);
            for (int argIndex = 2; argIndex < argNum; argIndex++)
            {
                rest = rest.substring(rest.indexOf(",") + 1);
            }
            String delimiter = rest.indexOf(",") > -1 ? "," : ")";
            result = rest.substring(0, rest.indexOf(delimiter));
        }

        if (!resolveTokens)
        {
            return result;
        }

        // Keys in variables include the surrounding # marks. Scanning restarts from the front
        // after each pass, so a substituted value that itself holds #name# is resolved in turn. An
        // unknown name becomes the text "null".
        int start = result.indexOf("#");
        int end = result.indexOf("#", start + 1);
        while (end > -1)
        {
            String token = result.substring(start, end + 1);
            result = replaceToken(result, token, lookupValue(token));
            start = result.indexOf("#");
            end = result.indexOf("#", start + 1);
        }

        // $name$ tokens are handled only after every # token is gone, so a # substitution can
        // produce a $ token.
        start = result.indexOf("$");
        end = result.indexOf("$", start + 1);
        while (end > -1)
        {
            String token = result.substring(start, end + 1);
            result = replaceToken(result, token, resolveVariable(token));
            start = result.indexOf("$");
            end = result.indexOf("$", start + 1);
        }

        return result;
    }

    /**
     * Any failure, including a missing key, yields -1.
     */
    private int lookupCode(String lookup) {
        try {
            return StrToInt(this.codes.get(lookup).toString());
        } catch (Exception e) {
            return -1; //Lookup failed.
        }
    }

    /**
     * Stores offset minus one, so setIndex(5) leaves lineIndex at 4.
     */
    private void setIndex(int offset) {
        this.lineIndex = offset - 1;
    }

    /**
     * The game value that a $name$ token stands for, as text. Any other token yields null.
     */
    private String resolveVariable(String token) {
        if (token.equals("$x$")) return IntToStr(GetX());
        if (token.equals("$y$")) return IntToStr(GetY());
        if (token.equals("$countinv$")) return IntToStr(CountInv());
        if (token.equals("$fatigue$")) return IntToStr(GetFatigue());
        return null;
    }

    private String lookupValue(String key) {

        try {
            return this.variables.get(key).toString();
        } catch (Exception e) {
            return null; //error
        }
    }

   /**
    * Replaces every occurrence, left to right, and inserted text is not scanned again. For
    * example, "a#x#b#x#" with "#x#" and "1" gives "a1b1".
    */
   private String replaceToken(String input, String token, String replacement)
    {
        int position = input.indexOf(token);
        if (position == -1)
        {
            return input;
        }

        int tokenLength = token.length();
        char[] chars = input.toCharArray();
        StringBuffer buf = new StringBuffer();
        int idx = 0;

        while (position != -1)
        {
            buf.append(chars, idx, position - idx);
            buf.append(replacement);
            idx = position + tokenLength;
            position = input.indexOf(token, idx);
        }

        buf.append(chars, idx, chars.length - idx);
        return buf.toString();
    }

    
	
	public int[] GetNpcByIdNotTalk(int... NpcIDs) {
		int[] TalkCoordinates = {-1, -1, -1};
		int ClosestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < CountNpcs(); i++) {
			int Distance = 0;
			int CurrentID = NpcId(i);
			int X = NpcX(i);
			int Y = NpcY(i);
			boolean Matches = false;
			for (int NpcID : NpcIDs) Matches |= CurrentID == NpcID;
			if(Matches && !NpcInCombat(i) && !IsNpcTalking(i) && IsReachable(X, Y)) {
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
 	    	String reply = randomreplys[Rand(0,randomreplys.length-1)] + " " + name.toLowerCase() + " " + randomending[Rand(0, randomending.length-1)];
	    	// Small Waits
	    	Wait(Rand(4000,6000));
	    	// Attempt Reply
	    	Speak(reply);
	    	Wait(Rand(4000,6000));
	    	LogOut();
	    	SysMsg("---- " + name.toUpperCase() + " was detected in PM at " + Time() + " ----");
	    	SysMsg("Reply used: " + reply);
	    	SysMsg("-----------------------------------------------------------");
	    	Die();
    	}
 	}
	
	public void OnServerMessage(String text) {}
	
	public void OnPrivateMessage(String name, String text) {
		
		if(name.toLowerCase().startsWith("mod ") || name.toLowerCase().equals("andrew") || name.toLowerCase().equals("paul")) {

    	String[] randomreplys = {"hi", "hello", "sup", "hey", "lol hey", "whats goingd on?", "im bored"};
    	String[] randomending = new String[]{"brb need the toilet", "g2g sorry", "Im gonna go watch tv", "Going to teh movies", "going to sleep latas"};
    	String reply = randomreplys[Rand(0,randomreplys.length-1)] + " " + name.toLowerCase() + " " + randomending[Rand(0, randomending.length-1)];
    	// Small Waits
    	AddToFriends(name.toLowerCase());
    	Wait(Rand(4000,6000));
    	// Attempt Reply
    	SendPM(name.toLowerCase(), reply);
    	Wait(Rand(4000,6000));
    	LogOut();
    	SysMsg("---- " + name.toUpperCase() + " was detected in PM at " + Time() + " ----");
    	SysMsg("Reply used: " + reply);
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
		if(InArray(presetNames, GetRsName())) return;
		if(text.startsWith("--Hop(") && IsInStr(text, ")") && (text.endsWith(Name) || text.endsWith("all"))) {
			int world = Integer.parseInt(parseArgument(text, 1, false));
			AutoLogin(true);
			LogOut();
			ChangeWorld(world);
		}
		if(text.startsWith("--Die") && (text.endsWith(Name) || text.endsWith("all"))) Die();
		if(text.startsWith("--Who")) Speak("I am " + GetAuthName());
		if(text.startsWith("--Love")) Speak(name + " I love you!");
		if(text.startsWith("--Smile")) Speak(":)");

	}

	public Stats ToShow() {
		String[] Strings = { "@gr2@"+version, "@whi@Created By: @cya@" + author };
		int[] Left = { 10, 10 };
		int[] Top = { 126, 138 };
		return new Stats(Strings, Left, Top);
	}
	
	private void checkVersion() {
		try {
			URL url = new URL("http://updates.example/TextScript/VersionCheck.php");
			URLConnection connection = url.openConnection();
			String s;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				s = br.readLine().trim();
			}
			if(s.equals(version)) {
				outdated = false;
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
		int[] x = new int[s.length];
		for(int i=0; i < s.length; i++) {
			x[i] = StrToInt(s[i]);
		}
		return x;
	}
}
