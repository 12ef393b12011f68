/*
 * Keeps one process-wide instance over a private SharedPreferences file holding whether
 * notifications are enabled.
 */
package location;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
    private static SettingsPrefs instance;

    private SharedPreferences preferences;
    private Context context;
    private SettingsPrefs(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("LOCATION_PREFS", Context.MODE_PRIVATE);
    }

    public static SettingsPrefs getInstance(Context context) {
        if (instance==null) {
            // The first caller's application context is the one kept for the life of the process.
            instance = new SettingsPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void setNotificationsEnabled(boolean enable) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("NOTIFICATIONS_ENABLED", enable);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public boolean areNotificationsEnabled() {
        // Notifications count as enabled until a value has been stored.
        return preferences.getBoolean("NOTIFICATIONS_ENABLED", true);
    }
}
