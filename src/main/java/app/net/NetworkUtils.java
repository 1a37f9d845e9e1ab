package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Connectivity lookups.
 */
public abstract class NetworkUtils {

    /**
     * The network in use, or null when the device is offline.
     */
    public static Network getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetwork();
    }
}
