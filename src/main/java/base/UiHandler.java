/*
 * Main-thread receiver for status updates: a message with what 1 carries a String that replaces
 * the activity's status text, and other codes are ignored.
 */
package base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlarex.mhyxapp.MainActivity;

/** Shows the status texts that DelayedMessageRunnable sends (what 1) in the activity's statusText. */
public final class UiHandler extends Handler {
	public final MainActivity activity;

	public UiHandler(MainActivity mainActivity, Looper looper) {
		super(looper);
		this.activity = mainActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.statusText.setText((String) msg.obj);
		}
	}
}
