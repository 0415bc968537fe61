/*
 * Reports whether the active network can reach the internet, and over which transport. Both public
 * methods go through one private lookup, so a network without the internet capability counts the
 * same as no network at all. One shared instance is created lazily on first request.
 */
package app.backup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Whether the device has a working network connection, and of which kind.
 */
public class ConnectivityUtil {

    private static ConnectivityUtil instance;

    public static synchronized ConnectivityUtil getInstance() {
        if (instance == null) {
            instance = new ConnectivityUtil();
        }
        return instance;
    }

    public boolean isConnected(Context context) {
        return capabilities(context) != null;
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public String getConnectivityStatus(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return "none";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        // Wi-Fi is checked first, so a network carrying both Wi-Fi and cellular reports "wifi". A
        // network with neither, such as Ethernet, reports "other".
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other";
    }

    /**
     * Returns null when there is no connectivity service, no active network, or the active network
     * lacks the internet capability; callers treat null as offline.
     */
    private NetworkCapabilities capabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) {
            return null;
        }
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? caps : null;
    }
}
