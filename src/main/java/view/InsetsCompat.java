package view;

import android.view.WindowInsets;

import java.util.Objects;

public final class InsetsCompat {
    public final InsetsImpl impl;

    public InsetsCompat(WindowInsets insets) {
        impl = new InsetsImpl(insets);
    }

    public int getInsetTop() {
        return impl.insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InsetsCompat && Objects.equals(impl.insets, ((InsetsCompat) o).impl.insets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(impl.insets);
    }
}
