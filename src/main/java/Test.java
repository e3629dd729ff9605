/**
 * Handles the "test" command by calling DisplayMessage("Test", 3) and then Wait(2000), repeating
 * until Running() returns false.
 */
public class Test extends Script {
	public Test(mudclient owner) {
		super(owner);
	}

	public String[] getCommands() {
		return new String[] {"test"};
	}
	
	public void start(String cmd, String[] parms) {
		
		while (Running()) {
			DisplayMessage("Test", 3);
			Wait(2000);
		}
		
	}
	

}
