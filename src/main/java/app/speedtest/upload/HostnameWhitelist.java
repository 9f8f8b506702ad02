/*
 * Supplies a hostname verifier for HTTPS connections that accepts a host only when its name is
 * non-empty and equals an entry of a shared static list.
 */
package app.speedtest.upload;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HostnameWhitelist {
    /**
     * Every verifier from this class reads this one list, so hosts must be added before a
     * connection is checked; matching is exact string equality.
     */
    public static ArrayList<String> trustedHosts = new ArrayList<>();

    public static final HostnameVerifier createInsecureHostnameVerifier() {

        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                Log.d("NetworkSpeed", "[createInsecureHostnameVerifier] hostname:" + hostname);
                //use HostnameWhitelist
                if (TextUtils.isEmpty(hostname))
                    return false;
                return trustedHosts.contains(hostname);
            }
        };
    }
}
