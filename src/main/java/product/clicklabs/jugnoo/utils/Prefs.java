/*
 * Wraps the app's one private SharedPreferences file, "app_prefs". It opens the file through the
 * application context, so no Activity passed to with() is retained. with() builds a new wrapper on
 * each call, but every wrapper reads and writes the same file. All the saveX and putX methods
 * funnel into the four typed save overloads.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class Prefs {

    private static final String PREFS_NAME = "app_prefs";

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException rather
        // than return the default, so keep each key to one type.
        return preferences.getInt(key, defaultValue);
    }

    public void save(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk later, so a get right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveString(String key, String value) {
        save(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * The argument's static type picks the overload: saveInt(key, 5) and saveLong(key, 5L) store
     * different types, readable only by getInt or getLong respectively.
     */
    public void saveInt(String key, int value) {
        save(key, value);
    }

    public void saveLong(String key, long value) {
        save(key, value);
    }

    public void saveBoolean(String key, boolean value) {
        save(key, value);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        save(key, value);
    }

    public void putInt(String key, int value) {
        save(key, value);
    }

    public void putBoolean(String key, boolean value) {
        save(key, value);
    }
}
