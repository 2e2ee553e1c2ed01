package coordinator;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewBehavior {
    public boolean onChildLayout(CoordinatorLayout parent, View child, int layoutDirection) {
        return false;
    }
}
