package app.ui.main;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.garlarex.mhyxapp.TabActivity;
import com.garlarex.mhyxapp.VoActivity;

public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	public final VoActivity activity;

	public VolumeSeekBarListener(VoActivity voActivity, int mode) {
		this.mode = mode;
		this.activity = voActivity;
	}

	private void ignoreBar(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (mode) {
			case 0:
				VoActivity activity = this.activity;
				ImageView ivVol = (ImageView) activity.findViewById(2131296728);
				activity.player.setAudioPlayoutVolume(progress);
				ivVol.setImageDrawable(activity.getDrawable(progress >= 100 ? 2131165354 : progress >= 50 ? 2131165353 : progress > 0 ? 2131165352 : 2131165351));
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
				// 4 is View.INVISIBLE, so this hides that view when the volume drag ends.
				this.activity.findViewById(2131296731).setVisibility(4);
				return;
			default:
				VoActivity activity = this.activity;
				// Seeks only on release, then lets playback updates resume.
				activity.player.seek(seekBar.getProgress());
				activity.followPlayback = true;
				return;
		}
	}
}
