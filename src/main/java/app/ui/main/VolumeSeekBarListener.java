/*
 * Listens to two seek bars in VoActivity: mode 0 drives player volume and its icon, and other
 * modes drive the playback position. For the position bar, onStartTrackingTouch clears
 * followPlayback, and onProgressChanged then shows the dragged time. onStopTrackingTouch seeks the
 * player and sets followPlayback again, so the three calls must arrive in that order.
 */
package app.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garlarex.mhyxapp.R;
import com.garlarex.mhyxapp.TabActivity;
import com.garlarex.mhyxapp.VoActivity;

public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	public final VoActivity activity;

	public VolumeSeekBarListener(VoActivity voActivity, int mode) {
		this.mode = mode;
		this.activity = voActivity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (mode) {
			case 0:
				VoActivity activity = this.activity;
				ImageView ivVol = activity.findViewById(R.id.iv_vol);
				activity.player.setAudioPlayoutVolume(progress);
				// Icon thresholds are 100 or more full, 50 to 99 middle, 1 to 49 low, 0 mute;
				// progress 75 shows vol_middle.
				ivVol.setImageDrawable(activity.getDrawable(progress >= 100 ? R.drawable.vol_full : progress >= 50 ? R.drawable.vol_middle : progress > 0 ? R.drawable.vol_low : R.drawable.vol_mute));
				// Kept in a static field, so the level is shared across all activity instances.
				TabActivity.volume = progress;
				return;
			default:
				VoActivity activity2 = this.activity;
				// followPlayback is false while dragging, so the label follows the dragged position.
				if (!activity2.followPlayback) {
					activity2.timeView.setText(VoActivity.formatTime(progress) + "/" + activity2.durationText);
					return;
				}
				return;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		switch (mode) {
			case 0:
				break;
			default:
				activity.followPlayback = false;
				break;
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch (mode) {
			case 0:
				// Hides the volume panel when the volume drag ends.
				this.activity.findViewById(R.id.volume_panel).setVisibility(View.INVISIBLE);
				return;
			default:
				VoActivity activity = this.activity;
				activity.player.seek(seekBar.getProgress());
				activity.followPlayback = true;
				return;
		}
	}
}
