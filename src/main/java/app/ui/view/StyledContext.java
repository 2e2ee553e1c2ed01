/*
 * Theme-wrapping context that keeps the theme resource id it was built with, for callers to read
 * back.
 */
package app.ui.view;

import android.content.Context;
import android.view.ContextThemeWrapper;

public final class StyledContext extends ContextThemeWrapper {
    public final int themeResId;

    public StyledContext(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
