/*
 * Reads and writes single typed values in a private SharedPreferences file that each call picks by
 * group. The store keeps no state of its own: every method looks the file up again from the given
 * Context. Each put or remove goes through apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package cn.norrovia.idcheck.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences; the group names the preferences file.
 */
public class PreferenceStore {

    /**
     * Created lazily by getInstance. The object has no fields, so every instance behaves the same.
     */
    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context, String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String group, String key, String defValue) {
        return prefs(context, group).getString(key, defValue);
    }

    public void putString(Context context, String group, String key, String value) {
        prefs(context, group).edit().putString(key, value).apply();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning defValue.
     */
    public int getInt(Context context, String group, String key, int defValue) {
        return prefs(context, group).getInt(key, defValue);
    }

    public void putInt(Context context, String group, String key, int value) {
        prefs(context, group).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String group, String key, long defValue) {
        return prefs(context, group).getLong(key, defValue);
    }

    public void putLong(Context context, String group, String key, long value) {
        prefs(context, group).edit().putLong(key, value).apply();
    }

    public void remove(Context context, String group, String key) {
        prefs(context, group).edit().remove(key).apply();
    }
}
