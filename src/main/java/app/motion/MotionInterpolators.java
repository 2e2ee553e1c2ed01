package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import interpolator.IndexedInterpolator;

/**
 * Shared instances that MotionSpec.fromAnimators swaps in for platform interpolators, so every
 * parsed spec reuses these objects.
 */
public abstract class MotionInterpolators {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final IndexedInterpolator accelerateDecelerate = new IndexedInterpolator(1);
    public static final IndexedInterpolator accelerate = new IndexedInterpolator(0);
    public static final IndexedInterpolator decelerate = new IndexedInterpolator(2);

    static {
        new DecelerateInterpolator();
    }
}
