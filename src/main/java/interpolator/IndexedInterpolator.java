package interpolator;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/** The platform's curves by index: 0 accelerates, 1 accelerates then decelerates, 2 decelerates. */
public final class IndexedInterpolator implements TimeInterpolator {
    private final TimeInterpolator curve;

    public IndexedInterpolator(int index) {
        curve = index == 0 ? new AccelerateInterpolator()
                : index == 1 ? new AccelerateDecelerateInterpolator() : new DecelerateInterpolator();
    }

    @Override
    public final float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
