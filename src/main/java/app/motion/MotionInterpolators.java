/*
 * Holds single shared interpolator instances; MotionSpec.fromAnimators swaps the platform's
 * accelerate, decelerate and accelerate-decelerate interpolators, and a missing one, for three of
 * these.
 */
package app.motion;

import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class MotionInterpolators {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final FastOutSlowInInterpolator accelerateDecelerate = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator accelerate = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator decelerate = new LinearOutSlowInInterpolator();
}
