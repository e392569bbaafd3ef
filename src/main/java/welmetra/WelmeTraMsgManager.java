/*
 * Lazily created, synchronized singleton of the message popup that also lets callers change how
 * long each message stays on screen.
 */
package welmetra;

public class WelmeTraMsgManager extends WelmeTraMsgPopup {
	private static WelmeTraMsgManager instance;

	public synchronized static WelmeTraMsgManager getInstance() {

		if (instance == null) {
			instance = new WelmeTraMsgManager();
		}

		return instance;
	}

	/**
	 * Only later scheduling sees the new value: the in-animation end handler posts the next flip
	 * with displayDuration, and flipRunnable compares against it.
	 */
	public void setDuration(long duration) {
		displayDuration = duration;
	}
}
