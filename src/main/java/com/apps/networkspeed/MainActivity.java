/*
 * Runs a network speed test screen. After the views are bound, a background task waits for a
 * server list, picks the server geographically closest to the device, and then starts an HTTP
 * download measurement against it. testState, the two URLs and the measured speeds are shared
 * fields that the lookup thread and the UI thread both read and write, and downloadSpeed and
 * uploadSpeed use -1 to mean no result. The two Runnables turn a measured speed into text and a
 * dashboard value, and show failure texts when there is no result or no connection. The test
 * button either retries the lookup or restarts the test.
 */
package com.apps.networkspeed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.speedtest.ConnectFailedRunnable;
import app.speedtest.NoConnectionRunnable;
import app.speedtest.core.SpeedDisplayBridge;
import networkspeed.activity.BaseSpeedActivity;
import app.speedtest.upload.HttpDownloadTask;
import app.speedtest.upload.HttpUploadTask;
import app.speedtest.upload.MeasurementDescription;
import app.speedtest.upload.ServerListFetcher;
import common.network.NetworkUtil;

import com.apps.networkspeed.base.BaseApplication;
import com.apps.networkspeed.view.DashboardView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mk.tv.networkspeed.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseSpeedActivity {
    public  HttpDownloadTask downloadTask = null;
    public  HttpUploadTask uploadTask = null;
    public String downloadUrl;
    public String uploadUrl;
    public TextView downloadInfoText;
    public double downloadSpeed;
    public double uploadSpeed;
    public TextView downloadSpeedText;
    public TextView uploadSpeedText;
    public TextView appVersionText;
    public DashboardView dashboard;
    public Button testButton;
    public LinearLayout llView;

    public Context context=null;
    //0: not connect; 1: connected; 2: testing
    public int testState;

    public Handler handler;
    public ServerLookupTask lookupTask;

    /**
     * Marks the test as running and clears the running flag and cancels any earlier upload or
     * download task, so a repeated start replaces the old tasks rather than adding to them. It
     * then launches a fresh download task against downloadUrl. downloadSpeed is reset to -1 first,
     * so downloadRunnable treats a run that never reports as a failure. It touches views and
     * executes an AsyncTask, so it is called on the UI thread.
     */
    public static void startSpeedTest(final MainActivity activity) {
        activity.testState = 2;

        if(activity.uploadTask !=null){
            activity.uploadTask.running = false;
            activity.uploadTask.cancel(true);
        }

        if(activity.downloadTask !=null){
            activity.downloadTask.running = false;
            activity.downloadTask.cancel(true);
        }
        activity.downloadSpeed = -1;
        activity.downloadTask = new HttpDownloadTask();

        activity.downloadTask.callback = new SpeedDisplayBridge(activity);
        activity.downloadInfoText.setText(R.string.start_download_speed_measurement);

        MeasurementDescription param = new MeasurementDescription();
        param.url = activity.downloadUrl;
        activity.downloadTask.execute(param);
    }

    /**
     * Keeps the blocking lookup off the UI thread. Only on success does it post startSpeedTest
     * back to the UI thread; findNearestServer reports failures itself.
     */
    public class ServerLookupTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {

            Log.d("NetworkSpeed", "[MainTask-MainTask] doInBackground run!");
            if (findNearestServer(MainActivity.this)) {
                runOnUiThread(() -> startSpeedTest(MainActivity.this));
            }
            return null;
        }

    }

    /**
     * Waits for the server list and picks the server nearest to the device's location
     */
    public static boolean findNearestServer(MainActivity activity){
        HashMap<Integer, String> urls;
        HashMap<Integer, List<String>> serverInfos;
        double myLatitude ;
        double myLongitude;

        // The fetcher fills uploadUrls, serverInfos and the device coordinates, and sets finished,
        // which the loop below polls.
        ServerListFetcher fetcher = new ServerListFetcher(activity);

        fetcher.start();

        // Polls fetcher.finished every 100 ms for at most 250 rounds, so the wait is capped at
        // roughly 25 seconds. When the count runs out, the failure becomes a
        // ConnectFailedRunnable. An interrupt only cuts the current sleep short, and the loop goes
        // on.
        int retryCount = 25 * 10;
        Runnable failed = null;
        do {
            if(fetcher.finished){
                break;
            }
            retryCount--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(retryCount <= 0){
                failed = new ConnectFailedRunnable(activity);
                break;
            }
        }while (true);
        // failed is still null here only when the fetcher finished in time. An empty URL map or an
        // empty server info map then becomes a NoConnectionRunnable failure instead.
        if(failed == null) {
            if (fetcher.uploadUrls.size() != 0 && fetcher.serverInfos.size() != 0) {
                urls = fetcher.uploadUrls;
                serverInfos = fetcher.serverInfos;
                myLatitude = fetcher.selfLatitude;
                myLongitude = fetcher.selfLongitude;

                // Starting bound for the nearest-server search. A server is chosen only if
                // Location.distanceTo, in metres, comes out below the current bound; if no server
                // does, findServerIndex keeps its starting value 0.
                double minDistance = 1.9349458E7;
                int findServerIndex = 0;
                for (int index : urls.keySet()) {
                    Location source = new Location("Source");
                    source.setLatitude(myLatitude);
                    source.setLongitude(myLongitude);

                    // serverInfos needs an entry for each key of urls, with latitude at position 0
                    // and longitude at position 1 as decimal strings, because Double.parseDouble
                    // throws on anything else.
                    List<String> info = serverInfos.get(index);
                    Location dest = new Location("Dest");
                    dest.setLatitude(Double.parseDouble(info.get(0)));
                    dest.setLongitude(Double.parseDouble(info.get(1)));


                    double distance = source.distanceTo(dest);
                    if (minDistance > distance) {
                        minDistance = distance;
                        findServerIndex = index;
                    }
                }

                // Both URLs come from the same chosen entry with the scheme switched to https.
                // Only the download URL is then cut back to its directory.
                activity.uploadUrl = urls.get(findServerIndex).replace("http://", "https://");
                activity.downloadUrl = urls.get(findServerIndex).replace("http://", "https://");
                Log.d("NetworkSpeed", "[processURL] mDownloadURL.split().length - 1=" + (activity.downloadUrl.split("/").length - 1));
                Log.d("NetworkSpeed", "[processURL] mDownloadURL.split()=" + activity.downloadUrl.split("/")[activity.downloadUrl.split("/").length - 1]);

                activity.downloadUrl = activity.downloadUrl.replace(activity.downloadUrl.split("/")[activity.downloadUrl.split("/").length - 1], "");
                Log.d("NetworkSpeed", "[processURL]  mDownloadURL=" + activity.downloadUrl);
                Log.d("NetworkSpeed", "[processURL]  mUploadURL=" + activity.uploadUrl);
                Log.d("NetworkSpeed", "[processURL] findServerIndex=" + findServerIndex + ", mDownloadURL=" + activity.downloadUrl);
                // State 1 lets the click handler start a test without repeating the lookup.
                activity.testState = 1;
                return true;
            } else {
                failed = new NoConnectionRunnable(activity);
            }
        }
        // Posts the chosen failure runnable to the UI thread; false tells callers not to start the
        // test.
        activity.runOnUiThread(failed);
        return false;
    }

    /**
     * Shows the download result. A value of -1 (no result, or reset by startSpeedTest) or a
     * connection state of 0 puts the no-connection text in both speed fields and zeroes the
     * dashboard. Otherwise the value is divided by 1,000,000 and rounded half-up to two places for
     * the text, so 12,345,678 becomes 12.35, while the dashboard gets the unscaled value.
     */
    public Runnable downloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(downloadSpeed == -1 || NetworkUtil.getConnectionState() == 0){
                downloadSpeed = 0;
                dashboard.setSpeed((float) downloadSpeed, true);
                downloadSpeedText.setText(R.string.no_connect);
                uploadSpeedText.setText(R.string.no_connect);
                downloadInfoText.setText(R.string.connect_failed);
                return;
            }
            double speed = downloadSpeed / 1000000.0;
            BigDecimal bd = new BigDecimal(speed);

            double resultSpeed = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            Log.d("NetworkSpeed", "[mDownloadRunnable] current upload bandwidth:"+resultSpeed+" "+context.getString(R.string.bandwidth_unit));
            downloadSpeedText.setText(resultSpeed + " " + context.getString(R.string.bandwidth_unit));
            dashboard.setSpeed((float) downloadSpeed, false);

            dashboard.setCallBack(new DashboardView.OnSpeedListener() {
                @Override
                public void onSpeedChanged(String value) {
                }
            });
        }
    };

    /**
     * Works like downloadRunnable but for uploadSpeed. Its failure branch leaves downloadSpeedText
     * untouched, so an earlier download figure stays visible.
     */
    public Runnable uploadRunnable = new Runnable()
    {
        public void run()
        {
            if(uploadSpeed == -1 || NetworkUtil.getConnectionState() == 0){
                uploadSpeed = 0;
                dashboard.setSpeed((float) uploadSpeed, true);
                uploadSpeedText.setText(R.string.no_connect);
                downloadInfoText.setText(R.string.connect_failed);
                return;
            }
            double speed = uploadSpeed / 1000000.0;
            BigDecimal bd = new BigDecimal(speed);

            double resultSpeed = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            Log.d("NetworkSpeed", "[mUploadRunnable] current upload bandwidth:"+resultSpeed+" "+context.getString(R.string.bandwidth_unit));

            uploadSpeedText.setText(resultSpeed + " " + context.getString(R.string.bandwidth_unit));
            dashboard.setSpeed((float) uploadSpeed, false);

            dashboard.setCallBack(new DashboardView.OnSpeedListener() {
                @Override
                public void onSpeedChanged(String value) {
                }
            });
        }
    };



    /**
     * Only sets the -1 sentinels and state 0. No views are looked up here, and onResume does
     * nothing until initViews has set testButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadSpeed = -1;
        uploadSpeed = -1;
        testState = 0;
    }

    /**
     * Binds the views and gives the test button focus for D-pad navigation. It sets up Firebase
     * Analytics only when Play Services reports 0, which is ConnectionResult.SUCCESS, and then
     * starts the server lookup. context is assigned before the lookup starts because the speed
     * runnables call context.getString.
     */
    public final void initViews() {
        dashboard = (DashboardView) findViewById(R.id.dashboard);
        testButton = (Button) findViewById(R.id.bt_test);
        downloadSpeedText = (TextView) findViewById(R.id.tv_download_speed);
        uploadSpeedText = (TextView) findViewById(R.id.tv_upload_speed);

        appVersionText = (TextView) findViewById(R.id.appVersion);

        downloadInfoText = (TextView) findViewById(R.id.tv_download_info);

        llView = (LinearLayout) findViewById(R.id.ll_view);
        testButton.setFocusable(true);
        testButton.setFocusableInTouchMode(true);
        testButton.requestFocus();
        testButton.requestFocusFromTouch();

        boolean isAnaDebug = true;

        if(isAnaDebug) {
            if(isAnaDebug){
                Log.d("fbAnalytisc","");
            }
            if(isAnaDebug){
                Log.d("fbAnalytisc","" + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));

            }
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
                FirebaseAnalytics.getInstance(this);
                if(isAnaDebug){
                    Log.d("fbAnalytisc","");
                }

            }else {
                if(isAnaDebug){
                    Log.d("fbAnalytisc","");
                }
            }
        }


        this.context=this;
        handler = new Handler();

        appVersionText.setText(BaseApplication.getVersionName(context));

        downloadInfoText.setText(R.string.connecting_server);

        // A new task is created on each call. The click handler checks this instance's status to
        // tell whether the first lookup is still running.
        lookupTask = new ServerLookupTask();
        lookupTask.execute();
    }
    /**
     * Stops both measurement tasks the same way startSpeedTest does, so they do not keep running
     * after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadTask  !=null){
                downloadTask.running = false;
                downloadTask.cancel(true);
        }
        if(uploadTask  !=null){
                uploadTask.running = false;
                uploadTask.cancel(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (testButton == null) return; // the privacy prompt skipped initViews

        // On boards flagged by BaseApplication.isSpecialBoard, the isLeftSide extra (default
        // false) selects the layout. When true, llView is placed against the left edge to the
        // right of ll_viewclick; otherwise it goes against the right edge to the left of
        // ll_viewclick.
        if(BaseApplication.isSpecialBoard()){
            Intent intent = getIntent();
            boolean isLeftSide = intent.getBooleanExtra("isLeftSide", false);
            if(isLeftSide){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llView.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.RIGHT_OF,R.id.ll_viewclick);
                llView.setLayoutParams(lp);
            }else{
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llView.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.LEFT_OF,R.id.ll_viewclick);
                llView.setLayoutParams(lp);
            }
        }
        // Consumes DPAD_LEFT and pulls focus back to the button, so that key cannot move focus
        // away; other keys pass through.
        testButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    testButton.setFocusable(true);
                    testButton.setFocusableInTouchMode(true);
                    testButton.requestFocus();
                    testButton.requestFocusFromTouch();
                    return true;
                }
                return false;
            }
        });
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While nothing is connected and the first lookup is still running, a click only
                // shows a toast, so two lookups never run at once from here.
                if(testState == 0 && lookupTask.getStatus() != AsyncTask.Status.FINISHED){
                    Toast.makeText(getApplicationContext(), R.string.connecting_server,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                downloadSpeedText.setText("");
                uploadSpeedText.setText("");
                boolean success = true;
                // State 0 at this point means the background lookup finished without setting state
                // 1. The lookup is then retried on the calling thread, which can block for up to
                // about 25 seconds. In state 1 or 2 the stored URLs are reused and the test
                // restarts.
                if(testState == 0){
                    success = findNearestServer(MainActivity.this);
                }
                if(success){
                    startSpeedTest(MainActivity.this);
                }
            }
        });
    }
    /**
     * Closes the activity; the tapped view is ignored.
     */
    public void onTouchClick(View v){
        finish();
    }
}
