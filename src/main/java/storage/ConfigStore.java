/*
 * Keeps the dashboard's state in one named, private SharedPreferences file. Three lists are stored
 * as Gson JSON strings under separate keys, and the active index and last-update time are stored
 * as plain strings. Reads return null for any key never written. clearCache drops the three lists
 * but keeps the index and the time.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import models.ConfigEntry;
import models.FeaturedItem;

/** The dashboard's stored state: the three lists of the web API (as JSON), the featured index and the last update. */
public class ConfigStore {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String FEATURED = "featured";
    private static final String APPS = "apps";
    private static final String CONFIG = "config";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public ConfigStore(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getActiveIndex() {
        return preferences.getString("activeIndex", null);
    }

    public void setActiveIndex(String index) {
        preferences.edit().putString("activeIndex", index).apply();
    }

    public String getLastUpdate() {
        return preferences.getString("lastUpdate", null);
    }

    public void setLastUpdate(String millis) {
        preferences.edit().putString("lastUpdate", millis).apply();
    }

    /** True once a day has passed since the last update. */
    public boolean isRefreshDue() {
        String lastUpdate = getLastUpdate();
        // With no stored time the result is false. A time stored 90,000,000 ms ago exceeds
        // 86,400,000, so a refresh is due.
        return lastUpdate != null && System.currentTimeMillis() - Long.parseLong(lastUpdate) >= REFRESH_INTERVAL;
    }

    public List<FeaturedItem> getFeatured() {
        // The TypeToken carries the element type. Gson needs it to rebuild FeaturedItem objects
        // rather than generic maps.
        return read(FEATURED, new TypeToken<List<FeaturedItem>>() { }.getType());
    }

    public void saveFeatured(List<FeaturedItem> featured) {
        write(FEATURED, featured);
    }

    public List<FeaturedItem> getApps() {
        return read(APPS, new TypeToken<List<FeaturedItem>>() { }.getType());
    }

    public void saveAppList(List<FeaturedItem> apps) {
        write(APPS, apps);
    }

    public List<ConfigEntry> getConfig() {
        return read(CONFIG, new TypeToken<List<ConfigEntry>>() { }.getType());
    }

    public void saveConfig(List<ConfigEntry> config) {
        write(CONFIG, config);
    }

    public void clearCache() {
        // Only the three list keys are removed; activeIndex and lastUpdate survive.
        preferences.edit().remove(FEATURED).remove(APPS).remove(CONFIG).apply();
    }

    private <T> T read(String key, Type type) {
        String json = preferences.getString(key, null);
        // The caller's type token decides the returned type. A key never written gives null, not
        // an empty list.
        return json == null ? null : gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
