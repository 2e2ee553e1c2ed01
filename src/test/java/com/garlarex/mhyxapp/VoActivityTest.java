/*
 * Robolectric tests of VoActivity, launched with a JSON extra that names the title, start mode,
 * video and watermark text. Because the stub player never plays, each test pushes player events
 * itself through a ListenerHolder wrapping the activity. The tests then check the seek bar, the
 * time label, the watermark position, the volume icon and panel, and the position saved on
 * leaving. TabActivity.volume is static, so a level set in one test carries over to the next
 * within one JVM.
 */
package com.garlarex.mhyxapp;

import static com.garlarex.mhyxapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.ListenerHolder;
import app.prefs.PrefsUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoActivityTest {
    private static ActivityController<VoActivity> start(boolean resume) {
        // bt and xm come back as the title and watermark text; palay_jx true makes the screen
        // continue from the saved position, as the last test shows.
        String data = "{\"bt\":\"第一讲\",\"palay_jx\":" + resume + ",\"fi\":\"http://video.test/11.mp4\",\"pi\":\"TOKEN\",\"xm\":\"张三\"}";
        return Robolectric.buildActivity(VoActivity.class, new Intent(app(), VoActivity.class).putExtra("data", data)).setup();
    }

    /** The events that a licensed player sends: 2005 with its progress, 2006 at the end. */
    private static void play(VoActivity activity, int event, int progressSeconds) {
        Bundle bundle = new Bundle();
        // A 100 s duration, so the tests expect a bar maximum of 100 and a total of 01:40, which
        // means progress is counted in whole seconds.
        bundle.putInt("EVT_PLAY_DURATION_MS", 100_000);
        bundle.putInt("EVT_PLAY_PROGRESS_MS", progressSeconds * 1000);
        // Delivered directly because the stub player's setVodListener keeps nothing, so otherwise
        // no event would ever arrive.
        new ListenerHolder(activity).onPlayEvent(activity.player, event, bundle);
    }

    private static int iconOf(VoActivity activity) {
        // Robolectric's drawable shadow records the resource id the icon was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_vol)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithTitleWatermarkAndVolume() {
        // Set before launch because the bar and icon are expected to start from this shared level.
        TabActivity.volume = 60;
        VoActivity activity = start(false).get();
        assertEquals("第一讲", ((TextView) activity.findViewById(R.id.vo_title)).getText().toString());
        assertEquals("张三", activity.watermarkView.getText().toString());
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.volume_bar)).getProgress());
        assertEquals(R.drawable.vol_middle, iconOf(activity));
        // The stub TXLiveBase always reports -1, so the activity is expected to log that result
        // under the tag "TAG".
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("result:-1")));
    }

    @Test
    public void playbackMovesBarLabelAndWatermark() {
        VoActivity activity = start(false).get();
        play(activity, 2005, 5);
        assertEquals(100, activity.progressBar.getMax());
        assertEquals(5, activity.progressBar.getProgress());
        // 5 s of 100 s shows as mm:ss for both values: 00:05/01:40.
        assertEquals("00:05/01:40", activity.timeView.getText().toString());
        // Repeated progress events drive the watermark's movement; its target must stay within the
        // layout with 10 px of slack on each far edge.
        for (int i = 0; i < 200; i++) {
            play(activity, 2005, 5);
            assertTrue(activity.watermarkX >= 0 && activity.watermarkX <= activity.layoutWidth + 10);
            assertTrue(activity.watermarkY >= 0 && activity.watermarkY <= activity.layoutHeight + 10);
        }
        // Two seconds of looper time let the view's translation catch up with the last target
        // coordinates.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.watermarkX, activity.watermarkView.getTranslationX(), 0.01);
        assertEquals(activity.watermarkY, activity.watermarkView.getTranslationY(), 0.01);

        // Event 2006, the end of playback, must close the screen.
        play(activity, 2006, 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingTheBarSeeksOnRelease() {
        VoActivity activity = start(false).get();
        play(activity, 2005, 5);
        // This is the listener the activity registered on its bar; calling it directly imitates a
        // touch.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.progressBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(activity.progressBar);
        activity.progressBar.setProgress(30);
        assertEquals("00:30/01:40", activity.timeView.getText().toString());
        play(activity, 2005, 6);
        // While the thumb is held, a player progress event must not overwrite the dragged position
        // or its label.
        assertEquals("00:30/01:40", activity.timeView.getText().toString());
        assertEquals(30, activity.progressBar.getProgress());
        listener.onStopTrackingTouch(activity.progressBar);
        // Release seeks the stub player, which records the 30 s it was given.
        assertEquals(30f, activity.player.getCurrentPlaybackTime(), 0);
        play(activity, 2005, 31);
        assertEquals("00:31/01:40", activity.timeView.getText().toString());
    }

    @Test
    public void volumeBarPicksIconKeepsLevelAndHidesPanel() {
        VoActivity activity = start(false).get();
        SeekBar volume = activity.findViewById(R.id.volume_bar);
        // Pairs of level and expected icon, taken at the band edges: 0 mute, 1–49 low, 50–99
        // middle, 100 full.
        int[][] levels = {{0, R.drawable.vol_mute}, {1, R.drawable.vol_low}, {49, R.drawable.vol_low},
                {50, R.drawable.vol_middle}, {99, R.drawable.vol_middle}, {100, R.drawable.vol_full}};
        for (int[] level : levels) {
            volume.setProgress(level[0]);
            assertEquals(level[1], iconOf(activity));
            assertEquals(level[0], TabActivity.volume);
        }
        // Tapping the icon opens the panel, and releasing the volume bar closes it again.
        activity.findViewById(R.id.iv_vol).performClick();
        View panel = activity.findViewById(R.id.volume_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void leavingSavesPositionAndContinueResumesThere() {
        ActivityController<VoActivity> controller = start(false);
        play(controller.get(), 2005, 42);
        // After the full teardown, the last progress, 42, must be in preferences under "vo" as a
        // string.
        controller.pause().stop().destroy();
        assertEquals("42", PrefsUtil.get(app(), "vo"));
        // A second launch with palay_jx true must start the player at the saved 42 s.
        assertEquals(42f, start(true).get().player.getCurrentPlaybackTime(), 0);
    }
}
