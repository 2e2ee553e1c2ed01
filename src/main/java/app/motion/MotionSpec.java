/*
 * Turns an animator resource or a list of ObjectAnimators into timing and value tables keyed by
 * property name. fromResource inflates the resource, unwraps a top-level AnimatorSet into its
 * direct children and hands them to fromAnimators, which reads each animator's values, delay,
 * duration, repeat settings and interpolator. Equality and hashing use only the timings table.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class MotionSpec {
    /**
     * Maps property name to MotionTiming; when a property name repeats, only the last animator's
     * entry is kept.
     */
    public final SimpleArrayMap timings = new SimpleArrayMap();
    /**
     * Maps property name to that animator's PropertyValuesHolder array, overwritten the same way
     * on duplicates.
     */
    public final SimpleArrayMap propertyValues = new SimpleArrayMap();

    /**
     * Returns null when inflation yields nothing or anything throws, including the
     * IllegalArgumentException from fromAnimators; for example, a set whose child is a nested
     * AnimatorSet or a plain ValueAnimator is logged and yields null.
     */
    public static MotionSpec fromResource(Context context, int resID) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, resID);
            if (animator instanceof AnimatorSet) {
                ArrayList childAnimations = ((AnimatorSet)animator).getChildAnimations();
                return fromAnimators(childAnimations);
            }
            if (animator != null) {
                ArrayList<Animator> values = new ArrayList<>();
                values.add(animator);
                return fromAnimators(values);
            }
            return null;
        }
        catch (Exception ex) {
            Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(resID), ex);
            return null;
        }
    }

    /**
     * Every element must be an ObjectAnimator, otherwise the whole call throws and no partial spec
     * is returned; an empty list gives an empty spec.
     */
    public static MotionSpec fromAnimators(ArrayList list) {
        MotionSpec motionSpec = new MotionSpec();
        for (int i = 0, size = list.size(); i < size; ++i) {
            final Animator animator = (Animator) list.get(i);
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: ".concat(String.valueOf(animator)));
            }
            final ObjectAnimator objectAnimator = (ObjectAnimator)animator;
            final String propertyName = objectAnimator.getPropertyName();
            final PropertyValuesHolder[] values = objectAnimator.getValues();
            motionSpec.propertyValues.put(propertyName, values);
            final long startDelay = objectAnimator.getStartDelay();
            final long duration = objectAnimator.getDuration();
            TimeInterpolator timeInterpolator = objectAnimator.getInterpolator();
            // Null and AccelerateDecelerateInterpolator both become the shared fast-out-slow-in
            // curve; any interpolator type not matched here, such as LinearInterpolator, is kept
            // unchanged.
            if (timeInterpolator instanceof AccelerateDecelerateInterpolator || timeInterpolator == null) {
                timeInterpolator = MotionInterpolators.accelerateDecelerate;
            }
            else if (timeInterpolator instanceof AccelerateInterpolator) {
                timeInterpolator = MotionInterpolators.accelerate;
            }
            else if (timeInterpolator instanceof DecelerateInterpolator) {
                timeInterpolator = MotionInterpolators.decelerate;
            }
            final MotionTiming motionTiming = new MotionTiming();
            motionTiming.startDelay = startDelay;
            motionTiming.duration = duration;
            motionTiming.interpolator = timeInterpolator;
            motionTiming.repeatCount = objectAnimator.getRepeatCount();
            motionTiming.repeatMode = objectAnimator.getRepeatMode();
            motionSpec.timings.put(propertyName, motionTiming);
        }
        return motionSpec;
    }

    @Override
    public final boolean equals(Object object) {
        // Two specs built from animators with identical timings are equal even if their property
        // values differ.
        return this == object || object instanceof MotionSpec && this.timings.equals(((MotionSpec)object).timings);
    }

    @Override
    public final int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public final String toString() {
        return '\n' + MotionSpec.class.getName() + '{' + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }
}
