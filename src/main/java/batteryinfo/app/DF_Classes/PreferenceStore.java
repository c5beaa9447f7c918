/*
 * Typed wrappers over SharedPreferences: each put writes one key through the given editor and
 * applies it, and each get reads one key with a default. Doubles share the long slot, so a key
 * written as a double must be read with getDouble; getLong on it returns raw bits. A key written
 * as an int must likewise be read with getInt.
 */
package batteryinfo.app.DF_Classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings and counters; every write is saved at once.
 * A double is kept as the bits of a long, so that it reads back exactly.
 */
public class PreferenceStore {

    public void put(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void put(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void put(SharedPreferences.Editor editor, String key, double value) {
        editor.putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public void put(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putInt(SharedPreferences.Editor editor, String key, int value) {
        put(editor, key, value);
    }

    public void putLong(SharedPreferences.Editor editor, String key, long value) {
        put(editor, key, value);
    }

    public boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(SharedPreferences prefs, String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(SharedPreferences prefs, String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(SharedPreferences prefs, String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public double getDouble(SharedPreferences prefs, String key, double defaultValue) {
        // The default goes through the same bit conversion, so a missing key returns defaultValue
        // unchanged, for example 0.0 for a counter never written.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    /** Gives the screen times a start to measure from, where they have none yet. */
    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS_PRIVATE", Context.MODE_PRIVATE);
        // Seconds, the same unit the service's timestamps use, so the first screen-time delta
        // comes out in seconds.
        long now = System.currentTimeMillis() / 1000;
        for (String key : new String[]{"SCREEN_START_TIME", "SCREEN_START_TIME_TODAY"}) {
            // Only missing keys are set, so later calls never move an existing start forward.
            if (!prefs.contains(key)) {
                put(prefs.edit(), key, now);
            }
        }
    }
}
