/*
 * Lays out a CoordinatorLayout child, then reapplies the offsets kept in a ViewOffsetHelper that
 * is created on first layout and bound to that child, plus any offset queued in pendingOffset.
 */
package app.behavior;

import offset.ViewOffsetHelper;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class OffsetBehavior extends CoordinatorLayout.Behavior {
    public ViewOffsetHelper helper;
    public int pendingOffset = 0;

    public OffsetBehavior() {}

    @Override
    public boolean onLayoutChild(final CoordinatorLayout coordinatorLayout, final View view, final int layoutDirection) {
        // Layout must run first so the top and left recorded below are the child's fresh
        // positions; subclasses can replace layoutChild to change how the child is placed.
        this.layoutChild(coordinatorLayout, view, layoutDirection);
        if (this.helper == null) {
            ViewOffsetHelper newHelper = new ViewOffsetHelper();
            newHelper.view = view;
            this.helper = newHelper;
        }
        final ViewOffsetHelper helper = this.helper;
        helper.layoutTop = helper.view.getTop();
        helper.layoutLeft = helper.view.getLeft();
        this.helper.applyOffsets();
        final int pendingOffset = this.pendingOffset;
        // Zero means nothing is queued; a queued offset is applied only if it differs from the
        // helper's current one, and is then cleared.
        if (pendingOffset != 0) {
            if (helper.offset != pendingOffset) {
                helper.offset = pendingOffset;
                helper.applyOffsets();
            }
            this.pendingOffset = 0;
        }
        return true;
    }

    public void layoutChild(final CoordinatorLayout coordinatorLayout, final View view, final int layoutDirection) {
        coordinatorLayout.onLayoutChild(view, layoutDirection);
    }

    public OffsetBehavior(int i) {}
}
