/**
 * Stand-in for the client's stats panel: the lines that a script's ToShow() gives, each with its
 * left and top on the screen.
 */
public class Stats {

	public String[] strings;
	public int[] left;
	public int[] top;

	public Stats(String[] strings, int[] left, int[] top) {
		this.strings = strings;
		this.left = left;
		this.top = top;
	}
}
