package view;

import android.view.View;

public abstract class ViewCompat {
    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
