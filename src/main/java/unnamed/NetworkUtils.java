package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * "Wifi" or "Mobile" for the active connection ("Other" for any other kind), or
     * "Notconnected" when there is none.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "Notconnected";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "Wifi";
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "Mobile" : "Other";
    }
}
