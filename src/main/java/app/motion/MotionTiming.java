/*
 * Mutable value holder for one animated property's delay, duration, interpolator and repeat
 * settings, compared and hashed by all five fields.
 */
package app.motion;

import android.animation.TimeInterpolator;

import java.util.Objects;

/** One property's timing in a MotionSpec. */
public final class MotionTiming {
    /**
     * The fields are public and mutable, so changing one after a timing is used as a hash key
     * changes its hash.
     */
    public long startDelay;
    public long duration;
    public TimeInterpolator interpolator;
    public int repeatCount;
    public int repeatMode;

    /**
     * The instanceof check also rejects null; interpolators compare with Objects.equals, which for
     * types without their own equals means the same instance.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof MotionTiming)) {
            return false;
        }
        MotionTiming other = (MotionTiming) o;
        return startDelay == other.startDelay && duration == other.duration && repeatCount == other.repeatCount
                && repeatMode == other.repeatMode && Objects.equals(interpolator, other.interpolator);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields equals reads, so equal timings get equal hashes.
        return Objects.hash(startDelay, duration, interpolator, repeatCount, repeatMode);
    }

    @Override
    public final String toString() {
        return "MotionTiming{delay: " + startDelay + ", duration: " + duration + ", interpolator: " + interpolator
                + ", repeatCount: " + repeatCount + ", repeatMode: " + repeatMode + "}";
    }
}
