/**
 * Stand-in for the game client's script base class. The real client cannot be had here; this one
 * keeps the script's running state and gives the hooks that the client calls, empty.
 */
public class Script {

	/** Thrown on the script's own thread to unwind it once it is stopped. */
	static class Stopped extends Error {
	}

	protected mudclient mud;
	private volatile boolean running = true;
	/** The thread that runs the script, once it is known. */
	Thread thread;

	public Script(mudclient mud) {
		this.mud = mud;
	}

	public String[] getCommands() {
		return new String[0];
	}

	public void start(String cmd, String[] parms) {
	}

	public boolean Running() {
		return running;
	}

	/** Stops the script: its own thread unwinds now, another one leaves it to unwind at its next Wait. */
	void stop() {
		running = false;
		if (Thread.currentThread() == thread)
			throw new Stopped();
	}

	public void DisplayMessage(String text, int type) {
		System.out.println(text);
	}

	public void Wait(int ms) {
		long until = System.currentTimeMillis() + ms;
		while (running && System.currentTimeMillis() < until) {
			try {
				Thread.sleep(Math.min(50, Math.max(1, until - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		if (!running && Thread.currentThread() == thread)
			throw new Stopped();
	}

	public void OnChatMessage(String name, String text) {
	}

	public void OnChatPlayer(String name, String text) {
	}

	public void OnPrivateMessage(String name, String text) {
	}

	public void OnServerMessage(String text) {
	}

	public void KeyPressed(int key) {
	}

	public Stats ToShow() {
		return null;
	}
}
