package view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets);
}
