/*
 * Keeps process-wide statics for the catalog links and the rate prompt, plus int and boolean
 * accessors for the shared preference file. Each accessor opens that file through the given
 * context and writes with apply.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import config.Constants;

/**
 * App-wide settings: the links and id that the catalog knows this app by, the rate prompt's
 * flag, and typed access to the app's preferences.
 */
public class AppSettings {
    /** The id under which the catalog server knows this app. */
    public static String appId = "pelleza.remoteforalltv";
    /** Account and privacy links; the catalog's answer overrides them when it gives them. */
    public static String acLink = "";
    public static String privacyLink = "";
    /** True until one of the rate dialog's buttons clears it. */
    public static boolean canShowDialog = true;

    /**
     * Opened on every call; the platform returns the same cached instance for a given name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored int, or 1 when absent: the rate prompt's count starts at 1 on a fresh install. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void putInt(Context context, String key, int value) {
        // apply returns before the disk write, but later reads in this process already see the
        // value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
