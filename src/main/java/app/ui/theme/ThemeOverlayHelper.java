/*
 * Wraps a context in a StyledContext carrying the materialThemeOverlay resource read from a view's
 * attributes. When no overlay is set, or the context already carries that same overlay, the
 * original context comes back unchanged. Otherwise the view's android:theme, or failing that the
 * app's theme attribute, is applied on top of the overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.ui.view.StyledContext;
import com.garlarex.mhyxapp.R;

public abstract class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] styleAttrs = {R.attr.materialThemeOverlay};

    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();

        // the context already carries this overlay
        boolean alreadyThemed = (context instanceof StyledContext) && ((StyledContext) context).themeResId == resourceId;
        if (resourceId == 0) {
            return context;
        }
        if (alreadyThemed) {
            return context;
        }
        StyledContext styledContext = new StyledContext(context, resourceId);
        // android:theme is index 0 and the app theme attribute is index 1; the first nonzero value
        // of the two wins.
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attrs, themeAttrs);
        int resourceId2 = obtainStyledAttributes2.getResourceId(0, 0);
        int resourceId3 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();
        boolean hasThemeStyle = true;
        if (resourceId2 == 0) {
            resourceId2 = resourceId3;
        }
        if (resourceId2 == 0) {
            hasThemeStyle = false;
        }
        if (hasThemeStyle) {
            // Passing true for force lets this style override values already set by the overlay.
            styledContext.getTheme().applyStyle(resourceId2, true);
        }
        return styledContext;
    }
}
