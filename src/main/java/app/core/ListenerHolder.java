package app.core;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garlarex.mhyxapp.VoActivity;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;

import java.util.Iterator;
import java.util.Objects;

import kotlin.sequences.Sequence;

public final class ListenerHolder implements OnApplyWindowInsetsListener, ITXVodPlayListener, Sequence {
    public final Object child;

    public ListenerHolder(Object view) {
        child = view;
    }

    @Override 
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) child;
        if (!Objects.equals(coordinatorLayout.n, insetsCompat)) {
            coordinatorLayout.n = insetsCompat;
            boolean hasTopInset = insetsCompat.getSystemWindowInsetTop() > 0;
            coordinatorLayout.o = hasTopInset;
            coordinatorLayout.setWillNotDraw((hasTopInset || coordinatorLayout.getBackground() != null) ? false : true);
            if (!insetsCompat.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                // Walks the children, stopping early once the insets are consumed
                for (int i = 0; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    if (ViewCompat.isLaidOut(childAt) && ((CoordinatorLayout.LayoutParams) childAt.getLayoutParams()).getBehavior() != null && insetsCompat.isConsumed()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insetsCompat;
    }

    @Override 
    public Iterator iterator() {
        return ((Iterable) child).iterator();
    }

    @Override 
    public void onNetStatus(TXVodPlayer tXVodPlayer, Bundle bundle) {
    }

    @Override 
    public void onPlayEvent(TXVodPlayer tXVodPlayer, int i, Bundle bundle) {
        Object obj;
        VoActivity voActivity = (VoActivity) child;
        if (i != 2005) {
            if (i == 2006) {
                voActivity.player.stopPlay(true);
                voActivity.finish();
                return;
            }
            return;
        }
        if (voActivity.lastState == 0) {
            voActivity.lastState = bundle.getInt("EVT_PLAY_DURATION_MS") / 1000;
            voActivity.pendingData = VoActivity.formatTime(voActivity, voActivity.lastState);
            voActivity.progressBar.setMax(voActivity.lastState);
        }
        voActivity.playPosition = bundle.getInt("EVT_PLAY_PROGRESS_MS") / 1000;
        if (voActivity.autoPlay) {
            voActivity.progressBar.setProgress(voActivity.playPosition);
            voActivity.titleView.setText(VoActivity.formatTime(voActivity, voActivity.playPosition) + "/" + voActivity.pendingData);
        }
        // Moves the overlay view one step along a randomly chosen axis, bouncing between bounds
        if (Math.random() > 0.5d) {
            if (voActivity.defaultRate == 1) {
                voActivity.defaultVolume += 10;
                if (voActivity.defaultVolume > voActivity.layoutWidth) {
                    voActivity.defaultRate = 0;
                }
            } else {
                voActivity.defaultVolume -= 10;
                if (voActivity.defaultVolume < 100) {
                    voActivity.defaultRate = 1;
                }
            }
            obj = ObjectAnimator.ofFloat(voActivity.idView, "translationX", voActivity.defaultVolume);
        } else {
            if (voActivity.defaultScale == 1) {
                voActivity.volumeLevel += 10;
                if (voActivity.volumeLevel > voActivity.layoutHeight) {
                    voActivity.defaultScale = 0;
                }
            } else {
                voActivity.volumeLevel -= 10;
                if (voActivity.volumeLevel < 10) {
                    voActivity.defaultScale = 1;
                }
            }
            obj = ObjectAnimator.ofFloat(voActivity.idView, "translationY", voActivity.volumeLevel);
        }
        ((ObjectAnimator) obj).setDuration(1000L);
        ((ObjectAnimator) obj).start();
    }
}
