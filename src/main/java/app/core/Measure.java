/*
 * Single-method contract that turns a RectF into one float, usable as a lambda.
 */
package app.core;

import android.graphics.RectF;

public interface Measure {
    float measure(RectF rect);
}
