/*
 * Reads and writes the default SharedPreferences under the names of the Key values. get returns
 * the raw stored object cast to the caller's type, so each key must be read with the type it was
 * written with. put writes only strings and saves asynchronously through apply.
 */
package de.cyverix.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Typed access to the app's default preferences. */
public final class SharedPrefsManager {
    public enum Key { NOTIFICATION_PERMISSION_ATTEMPTS, APP_ENVIRONMENT, LOGIN_ID, FAVORITE_IDS, MEETING_PREFS, DEVICE_ENDPOINT }

    private SharedPrefsManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, Key key, T defaultValue) {
        // No type conversion happens here. A stored value of another type surfaces as a
        // ClassCastException where the caller uses the result.
        Object value = prefs(context).getAll().get(key.name());
        return value != null ? (T) value : defaultValue;
    }

    public static void put(Context context, Key key, String value) {
        prefs(context).edit().putString(key.name(), value).apply();
    }

    public static void addNotificationPermissionAttempt(Context context) {
        // The count is written with putInt and read back as an Integer: the first call reads 0 and
        // stores 1.
        int attempts = get(context, Key.NOTIFICATION_PERMISSION_ATTEMPTS, 0);
        prefs(context).edit().putInt(Key.NOTIFICATION_PERMISSION_ATTEMPTS.name(), attempts + 1).apply();
    }

    public static AppConstants.AppEnvironmentEnum getAppEnvironment(Context context) {
        // Defaults to PROD when nothing is stored; valueOf throws IllegalArgumentException for a
        // stored name that is not in the enum.
        return AppConstants.AppEnvironmentEnum.valueOf(get(context, Key.APP_ENVIRONMENT, AppConstants.AppEnvironmentEnum.PROD.name()));
    }
}
