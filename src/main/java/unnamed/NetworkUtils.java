/*
 * Reads the active connection type and builds an Apache HttpClient whose timeouts depend on that
 * type string.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * "wifi" on Wi-Fi, otherwise the mobile network's type name; "" with no active network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected is treated the same as no network.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // For networks other than Wi-Fi the subtype name is returned, and a null name becomes "",
        // as in the no-network case.
        String name = info.getSubtypeName();
        return name == null ? "" : name;
    }

    /**
     * A plain client (the legacy DefaultHttpClient, which also runs where the platform's own
     * org.apache.http classes come first); mobile networks get longer timeouts than Wi-Fi.
     */
    public static HttpClient createHttpClient(String netType) {
        // Only the exact string "wifi" gets the short timeouts; "", null and any mobile subtype
        // name all get the long ones.
        boolean wifi = "wifi".equals(netType);
        HttpParams params = new BasicHttpParams();
        // The connect timeout is 10 s on Wi-Fi and 20 s otherwise; the socket read timeout is 30 s
        // and 60 s.
        HttpConnectionParams.setConnectionTimeout(params, wifi ? 10000 : 20000);
        HttpConnectionParams.setSoTimeout(params, wifi ? 30000 : 60000);
        return new DefaultHttpClient(params);
    }
}
