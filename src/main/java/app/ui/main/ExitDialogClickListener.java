/*
 * On click, dismisses the shared AppUtils dialog and, unless AppUtils.countdown is 2, also
 * finishes AppUtils.callback; countdown 1 and any other value act alike.
 */
package app.ui.main;

import android.view.View;

import app.core.AppUtils;

public final class ExitDialogClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		int countdown = AppUtils.countdown;
		if (countdown != 1) {
			if (countdown == 2) {
				AppUtils.dialog.dismiss();
			} else {
				AppUtils.dialog.dismiss();
				AppUtils.callback.finish();
			}
		} else {
			AppUtils.dialog.dismiss();
			AppUtils.callback.finish();
		}
	}
}
