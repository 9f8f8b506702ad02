/*
 * Asks the system connectivity service for the active network, so BaseApplication.appContext must
 * be set first.
 */
package common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.apps.networkspeed.base.BaseApplication;

public class NetworkUtil {
    /**
     * 0 when no network is connected, else 1.
     */
    public static int getConnectionState() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (null) and one present but not connected both give 0.
        return info != null && info.isConnected() ? 1 : 0;
    }
}
