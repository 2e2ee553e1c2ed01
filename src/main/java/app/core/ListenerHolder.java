/*
 * Wraps a single child object and serves three roles, casting child to the type each role needs,
 * so an instance works only in the role its child fits. As an insets listener it records changed
 * insets on a CoordinatorLayout, updates its draw flag and requests a layout. As a player listener
 * it tracks the duration and position of a VoActivity in whole seconds and nudges its watermark
 * view. As a Sequence it iterates child.
 */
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
        // Equal insets do nothing, so repeated dispatches do not trigger another layout.
        if (!Objects.equals(coordinatorLayout.n, insetsCompat)) {
            coordinatorLayout.n = insetsCompat;
            boolean hasTopInset = insetsCompat.getSystemWindowInsetTop() > 0;
            coordinatorLayout.o = hasTopInset;
            // Drawing is skipped only when there is neither a top inset nor a background to paint.
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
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
        // The insets are returned as received, so they stay available to other views.
        return insetsCompat;
    }

    @Override 
    public Iterator iterator() {
        // child must be Iterable, or this throws ClassCastException.
        return ((Iterable) child).iterator();
    }

    @Override 
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {
    }

    @Override 
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        ObjectAnimator animator;
        VoActivity voActivity = (VoActivity) child;
        // Only events 2005 and 2006 are handled. Event 2006 stops playback and closes the
        // activity.
        if (event != 2005) {
            if (event == 2006) {
                voActivity.player.stopPlay(true);
                voActivity.finish();
                return;
            }
            return;
        }
        if (voActivity.duration == 0) {
            // A duration of 0 means not yet known, so this runs once. Integer division truncates,
            // so 125900 ms becomes 125 s. A clip under 1000 ms stays at 0 and is recomputed on
            // every event.
            voActivity.duration = bundle.getInt("EVT_PLAY_DURATION_MS") / 1000;
            voActivity.durationText = VoActivity.formatTime(voActivity.duration);
            voActivity.progressBar.setMax(voActivity.duration);
        }
        voActivity.playPosition = bundle.getInt("EVT_PLAY_PROGRESS_MS") / 1000;
        // When followPlayback is false, the position is still recorded but the bar and time text
        // are left alone.
        if (voActivity.followPlayback) {
            voActivity.progressBar.setProgress(voActivity.playPosition);
            voActivity.timeView.setText(VoActivity.formatTime(voActivity.playPosition) + "/" + voActivity.durationText);
        }
        // Moves the overlay view one step along a randomly chosen axis, bouncing between bounds
        if (Math.random() > 0.5d) {
            // X moves in steps of 10 px and flips direction once it passes layoutWidth or drops
            // below 100. For example, at 95 moving left the direction flips, and the next step
            // goes to 105.
            if (voActivity.watermarkDirectionX == 1) {
                voActivity.watermarkX += 10;
                if (voActivity.watermarkX > voActivity.layoutWidth) {
                    voActivity.watermarkDirectionX = 0;
                }
            } else {
                voActivity.watermarkX -= 10;
                if (voActivity.watermarkX < 100) {
                    voActivity.watermarkDirectionX = 1;
                }
            }
            animator = ObjectAnimator.ofFloat(voActivity.watermarkView, "translationX", voActivity.watermarkX);
        } else {
            if (voActivity.watermarkDirectionY == 1) {
                voActivity.watermarkY += 10;
                if (voActivity.watermarkY > voActivity.layoutHeight) {
                    voActivity.watermarkDirectionY = 0;
                }
            } else {
                voActivity.watermarkY -= 10;
                if (voActivity.watermarkY < 10) {
                    voActivity.watermarkDirectionY = 1;
                }
            }
            animator = ObjectAnimator.ofFloat(voActivity.watermarkView, "translationY", voActivity.watermarkY);
        }
        // Each event animates over one second toward the new absolute translation.
        animator.setDuration(1000L);
        animator.start();
    }
}
