import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
	 * Maps each label's full text, brackets included, to its line index as produced by IntToStr.
	 */
	private Hashtable codes;
	public static boolean flagSix;
	/**
	 * Zero-based index of the line being run. Error messages add 1 to it.
	 */
	private int lineIndex;
	public static boolean flagSeven;
	private Hashtable variables;
	public static boolean flagEight;
	public static boolean flagNine;
	private String errorMessage;
	public static boolean flagTen;
	public static boolean flagEleven;
	public static boolean flagTwelve;
	public static boolean flagThirteen;
	public static boolean flagFourteen;
	private boolean debugEnabled = false;
	public static boolean flagFifteen;
	public static boolean flagSixteen;
	private String[] presetNames = {"SampleUser01", "SampleUser02", "SampleUser03", "SampleUser04", "SampleUser05", "SampleUser06", "SampleUser07", "SampleUser08", "SampleUser09", "SampleUser10"};

	public static boolean flagSeventeen;
	public static boolean flagEighteen;
	public static boolean flagNineteen;
	public static boolean flagTwenty;
	public static boolean flagTwentyOne;
	public static boolean flagTwentyTwo;
	private String[] args;
	private boolean outdated;

	private Hashtable cache;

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
		errorMessage = new String();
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
                        codes.put(lines[index], IntToStr(index));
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

}
