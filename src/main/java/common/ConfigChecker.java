package common;

import android.content.Context;

import storage.ConfigStore;
import xii.shpchemistry.notes.R;

public class ConfigChecker {
    /** True once the dashboard has stored the web sections' config list. */
    public static boolean isConfigured(Context context) {
        return new ConfigStore(context.getApplicationContext(), context.getString(R.string.app_name) + "pref").getConfig() != null;
    }
}
