/*
 * Re-applies a stored offset after layout by moving the view by the difference to its target.
 */
package offset;

import android.view.View;

/** Keeps a view's top offset below its laid-out top and its left at its laid-out left. */
public final class ViewOffsetHelper {
    public View view;
    public int layoutTop;
    public int layoutLeft;
    public int offset;

    public void applyOffsets() {
        // Example: layoutTop 10, offset 7 and a current top of 10 move the view by 7; calling
        // again moves it by 0.
        view.offsetTopAndBottom(layoutTop + offset - view.getTop());
        view.offsetLeftAndRight(layoutLeft - view.getLeft());
    }
}
