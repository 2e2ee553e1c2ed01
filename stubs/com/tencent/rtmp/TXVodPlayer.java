/*
 * Stand-in for the player SDK's video-on-demand player (the SDK isn't served, and it is a
 * renderer). Like the real player without a licence, it starts no playback and sends no events;
 * it only keeps the position that it is told to start or seek to.
 */
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private float position;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView playerView) {
    }

    public void setVodListener(ITXVodPlayListener vodListener) {
    }

    public void setAudioPlayoutVolume(int playoutVolume) {
    }

    public void setToken(String playToken) {
    }

    public void setStartTime(float seconds) {
        position = seconds;
    }

    public int startVodPlay(String playUrl) {
        return 0;
    }

    public void seek(int seconds) {
        position = seconds;
    }

    public float getCurrentPlaybackTime() {
        return position;
    }

    public int stopPlay(boolean clearLastFrame) {
        return 0;
    }
}
