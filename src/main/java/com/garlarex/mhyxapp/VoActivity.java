/*
 * Full-screen video screen. onCreate parses the intent's JSON, sets the title and watermark, wires
 * the progress and volume bars, configures the licensed player, then starts playback, optionally
 * from the saved position. The seek bar listeners and the player listener are each given this
 * activity, and the state fields are public for them. onDestroy writes playPosition back to
 * preferences so a later launch can resume from it.
 */
package com.garlarex.mhyxapp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXVodPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppUtils;
import app.core.ListenerHolder;
import app.prefs.PrefsUtil;
import app.ui.main.LicenceListener;
import app.ui.main.VolumeSeekBarListener;
import base.BaseActivity;

/**
 * Video screen. The launching intent carries "data": bt (title), palay_jx (resume from the saved
 * "vo"), fi (play address), pi (its token) and xm (the user's name, shown as a moving watermark).
 */
public class VoActivity extends BaseActivity {
    public TXVodPlayer player;
    public int duration = 0;//时长（秒），未知时为0
    public String durationText = "00:00";//时长文本
    public SeekBar progressBar;
    public int playPosition = 0;
    public boolean followPlayback = true;//进度条未被拖动
    public TextView timeView;//“进度/时长”
    public int watermarkDirectionX = 1;//水印x方向，1为增大
    public int watermarkDirectionY = 1;//水印y方向，1为增大
    public int watermarkX = 0;//水印x平移
    public int watermarkY = 0;//水印y平移
    public int layoutWidth = 0;
    public int layoutHeight = 0;
    public TextView watermarkView;//水印

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Both window flags are added before super.onCreate and setContentView, so the window is
        // secure and full-screen from its first frame.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //屏蔽截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vo);
        JSONObject data;
        try {
            data = new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：4011", 1);
            // Setup stops here with player still null, which is why onDestroy checks it before
            // saving.
            return;
        }
        ((TextView) findViewById(R.id.vo_title)).setText(data.optString("bt"));
        watermarkView = findViewById(R.id.watermark);
        watermarkView.setText(data.optString("xm"));
        // 水印的活动范围：屏幕减去水印自身
        watermarkView.measure(0, 0);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen and a 200-pixel-wide watermark leave 880 pixels of
        // horizontal travel.
        layoutWidth = metrics.widthPixels - watermarkView.getMeasuredWidth();
        layoutHeight = metrics.heightPixels - watermarkView.getMeasuredHeight();
        timeView = findViewById(R.id.time_label);
        progressBar = findViewById(R.id.progress_bar);
        // The same listener class serves both bars; the second argument tells them apart, 1 for
        // progress here and 0 for volume below.
        progressBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, 1));

        TXLiveBase.setListener(new LicenceListener());
        TXLiveBase.getInstance().setLicence(this, getString(R.string.licence_url), getString(R.string.licence_key));
        player = new TXVodPlayer(this);
        player.setPlayerView(findViewById(R.id.video_view));
        player.setVodListener(new ListenerHolder(this));
        // The volume comes from TabActivity's static value, so the level is shared across screens.
        player.setAudioPlayoutVolume(TabActivity.volume);

        SeekBar volumeBar = findViewById(R.id.volume_bar);
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, 0));
        volumeBar.setProgress(TabActivity.volume);
        View volumePanel = findViewById(R.id.volume_panel);
        findViewById(R.id.iv_vol).setOnClickListener(v -> volumePanel.setVisibility(View.VISIBLE));

        player.setToken(data.optString("pi"));
        // 继续播放：从上次离开的位置开始
        if (data.optBoolean("palay_jx")) {
            // The saved value is the whole-second playPosition that onDestroy wrote, parsed as a
            // float for setStartTime.
            player.setStartTime(Float.parseFloat(PrefsUtil.get(this, "vo")));
        }
        player.startVodPlay(data.optString("fi"));
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // 保存播放位置，供“继续播放”使用
            PrefsUtil.put(this, "vo", String.valueOf(playPosition));
            player.stopPlay(true);
        }
        super.onDestroy();
    }

    /** mm:ss, for example 100 gives 01:40. */
    public static String formatTime(int seconds) {
        // Minutes do not wrap at 60, so 3700 seconds gives 61:40.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
