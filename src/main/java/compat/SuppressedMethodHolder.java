/*
 * Looks up Throwable.addSuppressed once by reflection at class load, so callers test for null
 * instead of catching.
 */
package compat;

import java.lang.reflect.Method;

/** Throwable's addSuppressed, or null where there is none. */
public abstract class SuppressedMethodHolder {
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
