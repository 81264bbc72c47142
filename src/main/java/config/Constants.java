/*
 * Names the one preference file and the keys the screens share, so writers and readers of each
 * setting use the same strings.
 */
package config;

/**
 * Preference file name and keys shared by the remote, settings and connection screens.
 */
public class Constants {
    public static final String PREFS_NAME = "remote_prefs";
    public static final String VIBRATE_KEY = "vibrate";
    public static final String CONNECTION_KEY = "connection";
    public static final String CONNECTION_FLAG_KEY = "connection_flag";
    public static final String IP_ADDRESS_KEY = "ip_address";
    public static final String IP_FLAG_KEY = "ip_flag";
}
