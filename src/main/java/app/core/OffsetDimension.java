/*
 * Measures a wrapped Measure plus a constant offset, clamped at zero, and collapses nested offsets
 * into one layer so that equal totals compare equal.
 */
package app.core;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetDimension implements Measure {
    public final float offset;
    public final Measure wrapped;

    public OffsetDimension(float amount, Measure measure) {
        // Flatten nested offsets into a single one
        while (measure instanceof OffsetDimension) {
            amount += ((OffsetDimension) measure).offset;
            measure = ((OffsetDimension) measure).wrapped;
        }
        this.wrapped = measure;
        this.offset = amount;
    }

    @Override
    public final float measure(RectF rect) {
        // A wrapped value of 4 with offset -6 gives 0, not -2.
        return Math.max(0.0f, this.wrapped.measure(rect) + this.offset);
    }

    @Override
    public final boolean equals(Object o) {
        return (this == o) || ((o instanceof OffsetDimension) && this.wrapped.equals(((OffsetDimension) o).wrapped) && this.offset == ((OffsetDimension) o).offset);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.wrapped, this.offset});
    }
}
