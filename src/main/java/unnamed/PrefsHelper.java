/*
 * Static helpers that write and read values in a private SharedPreferences file named "appData",
 * using the public key constants as keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static String keyNotificationOn = "setting_noti_on";
    public static String keyLastClickTime = "LAST_CLICK_TIME";
    public static String keyReconnectOn = "setting_reconnect_on";
    public static String keyQueueCount = "setting_que_count";
    public static String keyGcmToken = "GCM_TOKEN";
    public static String keyUdid = "UDID";

    /**
     * commit writes synchronously, so the value is stored by the time this returns. Only strings
     * are written here.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key is missing or the context is null.
     */
    public static String loadString(Context context, String key) {
        String prefValue = "";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
            prefValue = preferences.getString(key, "");
        }
        return prefValue;
    }

    /**
     * A missing key reads as 0.
     */
    public static int loadInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    /**
     * A missing key reads as true, so a setting that was never stored behaves as switched on.
     */
    public static boolean loadBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, true);
    }
}
