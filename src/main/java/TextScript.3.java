import java.util.Hashtable;

public class TextScript extends Methods
{
	
    private int lineIndex; private Hashtable variables; private String[] lines; private Hashtable codes;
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

    private String version = "TextScript v1.4B";
    private String author = "SampleAuthor";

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
            String character = rest.indexOf(",") > -1 ? "," : ")";
            result = rest.substring(0, rest.indexOf(character));
        }
        else if (argNum == 2)
        {
            String rest = line.substring(line.indexOf(",") + 1);
            String character = rest.indexOf(",") > -1 ? "," : ")";
            result = rest.substring(0, rest.indexOf(character));
        }
        else if (argNum >= 3)
        {
            // Arguments past the second are found by skipping argNum-1 commas. For "cmd(a,b,c)"
            // with argNum 3, two skips leave "c)", so the result is "c".
            String line2 = line.substring(line.indexOf(",") + 1);
            for (int argindex = 2; argindex < argNum; argindex++)
            {
                line2 = line2.substring(line2.indexOf(",") + 1);
            }
            String character = line2.indexOf(",") > -1 ? "," : ")";
            result = line2.substring(0, line2.indexOf(character));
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
            String fill = this.codes.get(lookup).toString();
            int code = StrToInt(fill);
            return code;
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
        int secpass = input.indexOf(token);
        if (secpass == -1)
        {
            return input;
        }

        int dexcehd = token.length();
        char[] chDat = input.toCharArray();
        StringBuffer buf = new StringBuffer();
        int idx = 0;

        while (secpass != -1)
        {
            buf.append(chDat, idx, secpass - idx);
            buf.append(replacement);
            idx = secpass + dexcehd;
            secpass = input.indexOf(token, idx);
        }

        buf.append(chDat, idx, chDat.length - idx);
        return buf.toString();
    }

    
}
