/*
 * Stand-in for androidx's CoordinatorLayout: the served class keeps the two fields that
 * ListenerHolder sets private and under other names. n holds the last insets, o whether the
 * status bar background is drawn. Behavior and LayoutParams carry only what the app's code calls.
 */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CoordinatorLayout extends ViewGroup {
    public Object n;
    public boolean o;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            onLayoutChild(getChildAt(i), getLayoutDirection());
        }
    }

    /** Lays the child out over this layout's area inside the padding. */
    public void onLayoutChild(View child, int layoutDirection) {
        // Unlike androidx, which first asks the child's Behavior and honours gravity, anchors and
        // margins, this stub lays every child over the whole padded area.
        child.layout(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    public abstract static class Behavior {
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            return false;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        private Behavior behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public Behavior getBehavior() {
            return behavior;
        }
    }
}
