/*
 * Wraps the default SharedPreferences with typed reads and writes. A boolean that was never
 * written reads as false, and a missing long reads as the caller's default. Writes use apply, so
 * the in-memory preferences change at once and the disk copy is written later.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's flags and times in the default preferences (the ad-free window: "Disabled", "startTime"). */
public class PrefsHelper {
    private final SharedPreferences preferences;

    public PrefsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
