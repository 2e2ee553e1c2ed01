/*
 * Static helpers over one private preferences file named data, storing every value as a string.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtil {
	/**
	 * Every helper opens the file by the same name, so all callers share one store.
	 */
	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Returns the saved value, or the constant "" itself when none is saved. */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	// commit(), not apply(): callers may end the process right after saving
	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
