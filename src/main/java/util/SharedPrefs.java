/*
 * Keeps one SharedPreferences for the app's preference file in a static field. getInstance sets
 * that field from the application context, and getString and putString read and write through it.
 * getInstance must run before either of them; each call reassigns the field, but the instance is
 * created only once.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import config.Constants;

/**
 * Static access to the app's preferences once getInstance has been called with a context.
 */
public class SharedPrefs {
    private static SharedPrefs instance;
    private static SharedPreferences prefs;

    private SharedPrefs() {
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        // The application context is used so that the stored preferences do not keep an activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    /** The stored string, or "" when the key is absent. */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes in the background; the in-memory value changes at once.
        prefs.edit().putString(key, value).apply();
    }
}
