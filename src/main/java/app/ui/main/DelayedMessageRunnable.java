/*
 * When run, posts a message with what set to 1 and the stored string as obj to the activity's
 * uiHandler, for delivery 500 milliseconds later.
 */
package app.ui.main;

import android.os.Message;

import com.garlarex.mhyxapp.MainActivity;

public final class DelayedMessageRunnable implements Runnable {
	public final MainActivity activity;
	public final String message;

	public DelayedMessageRunnable(MainActivity mainActivity, String message) {
		this.activity = mainActivity;
		this.message = message;
	}

	@Override
	public final void run() {
		Message obtain = new Message();
		obtain.what = 1;
		obtain.obj = this.message;
		activity.uiHandler.sendMessageDelayed(obtain, 500L);
	}
}
