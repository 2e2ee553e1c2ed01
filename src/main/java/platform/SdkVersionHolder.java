/*
 * Reads Build.VERSION.SDK_INT by reflection once at class load; any Throwable, such as a missing
 * class, yields null.
 */
package platform;

/** The running Android SDK level, or null off Android. */
public abstract class SdkVersionHolder {
    public static final Integer sdkVersion = read();

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
