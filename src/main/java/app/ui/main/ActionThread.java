/*
 * Run as a thread, this calls MainActivity.downloadUpdate with the given text off the main thread;
 * every mode value, 0 or other, takes that single path.
 */
package app.ui.main;

import com.garlarex.mhyxapp.MainActivity;

public final class ActionThread extends Thread {
	public final int mode;
	public final MainActivity activity;
	public final String text;

	public ActionThread(MainActivity mainActivity, String text, int mode) {
		super();
		this.mode = mode;
		this.activity = mainActivity;
		this.text = text;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
			default:
				this.activity.downloadUpdate(text);
				return;
		}
	}
}
