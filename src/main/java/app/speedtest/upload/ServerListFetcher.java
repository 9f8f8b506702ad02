/*
 * Runs on its own thread to find speed-test servers. It first reads the client configuration to
 * learn the device's latitude, longitude and country. It then downloads the server list and stores
 * each server's URL and attributes under the same integer index in uploadUrls and serverInfos. The
 * list is fetched up to five times until hasServerInCountry finds a server whose cc contains the
 * device country. Readers poll finished, which is set true whether the run ends normally or
 * through a caught Exception, before they use the maps.
 */
package app.speedtest.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.system.store.ConfigStore;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ServerListFetcher extends Thread {

    public final String TAG = ServerListFetcher.class.getSimpleName();

    /**
     * Keyed by the server's position in the most recent response, starting at 0; the same key in
     * serverInfos holds that server's details.
     */
    public HashMap<Integer, String> uploadUrls = new HashMap<Integer, String>();
    /**
     * Each list holds lat, lon, name, country, cc, sponsor and host in that order, all as strings;
     * index 4 (cc) is what the country check reads.
     */
    public HashMap<Integer, List<String>> serverInfos = new HashMap<Integer, List<String>>();

    /**
     * Both stay 0 when the config response is not 200 or has no line containing client.
     */
    public double selfLatitude = 0;
    public double selfLongitude = 0;

    public boolean finished = false;

    /**
     * Taken from the config response's country attribute; while it is null, no server counts as a
     * match.
     */
    public String country = null;

    public Context context;

    public ServerListFetcher(Context context) {
        this.context = context;
    }

    /**
     * 查看服务器列表中是否有跟设备同国家的服务器
     */
    public final boolean hasServerInCountry() {
        // Returns true at the first server whose cc contains country as a substring; an empty map
        // or an unset country gives false, which makes run fetch again.
        if(serverInfos.size() > 0) {//当服务器列表不为空才去判断
            Iterator<List<String>> it = serverInfos.values().iterator();
            while (it.hasNext()) {
                List<String> listInfo = it.next();
                Log.d("NetworkSpeed", "[checkCountry] List.cc=" + listInfo.get(4) + ", mCountry=" + country);
                if (country != null && listInfo.get(4).contains(country)) {
                    return true;
                }
            }

            return false;
        }
        else{
            return false;
        }
    }

    @Override
    public void run() {
        // Both maps start empty on each run, so indices from an earlier run never mix with new
        // ones.
        uploadUrls.clear();
        serverInfos.clear();

        String configUrl_https = "https://www.speedtest.net/speedtest-config.php";
        String serverUrl_https = "https://www.speedtest.net/speedtest-servers-static.php";

        String configUrl = configUrl_https;
        String serverUrl = serverUrl_https;

        // 读取配置的服务器地址
        ConfigStore configStore = new ConfigStore();
        // A null or empty stored value falls back to the built-in URL, so the custom URLs are
        // never empty.
        String customConfigUrl = configStore.getValue("networkspeed_config_url");
        if (customConfigUrl == null || "".equals(customConfigUrl)) {
            Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] get networkspeed_config_url failed! configUrl=" + customConfigUrl);
            customConfigUrl = configUrl_https;
        }
        String customServerUrl = configStore.getValue("networkspeed_server_url");
        if (customServerUrl == null || "".equals(customServerUrl)) {
            Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] get networkspeed_server_url failed! serverUrl=" + customServerUrl);
            customServerUrl = serverUrl_https;
        }

        // 只有Google Play服务可用时才使用配置的地址
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
        Log.d(TAG,"isGooglePlayServicesAvailable---resultCode:" + resultCode);
        // 0 is ConnectionResult.SUCCESS; with any other Play services status the built-in URLs are
        // used and the configured ones are ignored.
        boolean useCustomUrl = (0 == resultCode);
        if (useCustomUrl) {
            configUrl = customConfigUrl;
            serverUrl = customServerUrl;
        }

        Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] configUrl=" + configUrl);
        Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] serverUrl=" + serverUrl);

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
            // Applies only when the URL is HTTPS; it returns true for the two listed host names
            // outright and passes every other host to the platform default verifier.
            if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.d("NetworkSpeed", "configUrl hostname=" + hostname);
                    if (TextUtils.isEmpty(hostname)) {
                        return false;
                    }

                    if (hostname.equalsIgnoreCase("www.speedtest.net") || hostname.equalsIgnoreCase("firebase-settings.crashlytics.com")) {// 选择信任该主机host
                        return true;
                    }

                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // A non-200 config response is not treated as an error: location stays 0, country
            // stays null, and the server fetch still runs.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.contains("client")) {
                        // Each value is the text after the attribute's opening quote up to the
                        // next space, with quotes removed, so lat="12.5" lon=... yields 12.5. A
                        // missing attribute throws ArrayIndexOutOfBoundsException, which ends the
                        // thread without fetching servers.
                        selfLatitude = Double.parseDouble(line.split("lat=\"")[1].split(" ")[0].replace("\"", ""));
                        selfLongitude = Double.parseDouble(line.split("lon=\"")[1].split(" ")[0].replace("\"", ""));
                        country = line.split("country=\"")[1].split(" ")[0].replace("\"", "");
                        break;
                    }
                }
                Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] mSelfLat=" + selfLatitude + ", mSelfLon=" + selfLongitude);
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] Exception ex=" + ex.toString());
            finished = true;
            return;
        }

        try {
            int check_count = 0;
            do {
                // Indices restart at 0 on every attempt, so a retry overwrites entries by
                // position; if a retry returns fewer servers, the higher indices from the earlier
                // attempt remain.
                int count = 0;
                HttpURLConnection connection2 = (HttpURLConnection) new URL(serverUrl).openConnection();
                if (connection2 instanceof HttpsURLConnection) ((HttpsURLConnection) connection2).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        Log.d("NetworkSpeed", "serverUrl hostname=" + hostname);
                        if (TextUtils.isEmpty(hostname)) {
                            return false;
                        }

                        if (hostname.equalsIgnoreCase("www.speedtest.net")) {// 选择信任该主机host
                            return true;
                        }

                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
                connection2.setConnectTimeout(5000);
                connection2.setReadTimeout(5000);
                if (connection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String lineServer;
                    while ((lineServer = in.readLine()) != null) {
                        if (lineServer.contains("url")) {
                            // Unlike the config parsing, each value runs up to its closing quote,
                            // so it can contain spaces, such as a name of several words.
                            String uploadAddress = lineServer.split("url=\"")[1].split("\"")[0];
                            String lat = lineServer.split("lat=\"")[1].split("\"")[0];
                            String lon = lineServer.split("lon=\"")[1].split("\"")[0];
                            String name = lineServer.split("name=\"")[1].split("\"")[0];
                            String serverCountry = lineServer.split("country=\"")[1].split("\"")[0];
                            String cc = lineServer.split("cc=\"")[1].split("\"")[0];
                            String sponsor = lineServer.split("sponsor=\"")[1].split("\"")[0];
                            String host = lineServer.split("host=\"")[1].split("\"")[0];
                            List<String> arrayList = Arrays.asList(lat, lon, name, serverCountry, cc, sponsor, host);
                            uploadUrls.put(count, uploadAddress);
                            serverInfos.put(count, arrayList);
                            count++;

                            // Adds each server's host to the shared HostnameWhitelist.trustedHosts
                            // list only once; a malformed url throws and ends all remaining
                            // attempts.
                            String hostname = new URL(uploadAddress).getHost();
                            if (!HostnameWhitelist.trustedHosts.contains(hostname)) {
                                HostnameWhitelist.trustedHosts.add(hostname);
                            }

                            Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] uploadAddress=" + uploadAddress);
                            Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] lat=" + lat + ", lon=" + lon);
                            Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] count=" + count);
                        }
                    }
                    in.close();
                }
                // A non-200 attempt still counts toward the five.
                check_count++;
                // 判断服务器列表中是否有跟设备一样的国家，如果有直接退出循环，否则继续，直到拉取5次
                if (hasServerInCountry()) {
                    break;
                }
                Log.d("NetworkSpeed", "[GetSpeedTestHostsHandler] get the country's server url failed! reconnect server for getting!");
            } while (check_count < 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set after the attempts whatever they found, so pollers can proceed even when the maps
        // are empty.
        finished = true;
    }
}
