package coordinator;

import android.view.ViewGroup;

public class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public ViewBehavior behavior;

    public CoordinatorLayoutParams(int width, int height) {
        super(width, height);
    }
}
