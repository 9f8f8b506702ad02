package com.apps.networkspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.apps.networkspeed.base.BaseApplication;
import com.mk.tv.networkspeed.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import stub.SpeedTestServer;

/** Lookup and both measurements against the stub server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    static final String SERVER = "<server url=\"http://127.0.0.1:8080/%s/upload.php\" lat=\"%s\" lon=\"%s\" name=\"%s\""
            + " country=\"Somewhere\" cc=\"DE\" sponsor=\"Example\" id=\"1\" host=\"127.0.0.1:8080\" />\n";
    SpeedTestServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        server = SpeedTestServer.start();
        server.log.clear();
        server.clientLat = "52.52";
        server.clientLon = "13.40";
        server.clientCountry = "DE";
        // The client is at 52.52, 13.40, so Near at 52.37, 4.90 lies much closer than Far at
        // 40.71, -74.00.
        server.serverList = "<servers>\n" + String.format(SERVER, "far", "40.71", "-74.00", "Far")
                + String.format(SERVER, "near", "52.37", "4.90", "Near") + "</servers>\n";
        // 2000000 bytes per second is 16 megabits and 1000000 is 8, the speeds the whole-run test
        // expects.
        server.downloadRate = 2000000;
        server.uploadRate = 1000000;
        server.replyDelayMillis = 0;
        server.downloadStatus = 200;
        // Points the activity at the stub's config and list URLs through the settings it reads.
        setUrls(server.configUrl(), server.serverUrl());
    }

    void setUrls(String config, String servers) {
        Settings.Global.putString(BaseApplication.appContext.getContentResolver(), "networkspeed_config_url", config);
        Settings.Global.putString(BaseApplication.appContext.getContentResolver(), "networkspeed_server_url", servers);
    }

    @After
    public void close() {
        controller.destroy();
    }

    MainActivity launch() {
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // Runs up to seconds * 10 rounds of 100 ms, e.g. 300 rounds for 30 seconds, and each round
        // idles the main looper so posted UI updates land.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so running out of time fails the
        // test.
        assertTrue(done.getAsBoolean());
    }

    static double mbps(CharSequence text) {
        assertTrue(text.toString(), text.toString().endsWith(" Mbps"));
        return Double.parseDouble(text.toString().replace(" Mbps", ""));
    }

    @Test
    public void nearerServerIsMeasured() throws Exception {
        // an entry on another port comes first; the lookup leaves the process-wide host check alone
        server.serverList = server.serverList.replace("<servers>\n", "<servers>\n"
                + String.format(SERVER, "far", "-33.87", "151.21", "Other").replace("127.0.0.1:8080/", "127.0.0.1/"));
        // Captured before launch so the final assertion can tell whether the lookup replaced it.
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        MainActivity activity = launch();
        waitFor(() -> server.log.contains("GET /near/"), 30);
        // The list gives http, but the measured URL is expected as https on the same host, port
        // and path.
        assertEquals("https://127.0.0.1:8080/near/upload.php", activity.uploadUrl);
        // Both Far and the added entry use /far/, so neither may be requested.
        assertFalse(server.log.toString().contains("/far/"));
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    @Test
    public void wholeRunShowsBothSpeedsThenButtonMeasuresAgain() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> activity.testState == 5, 60);
        assertEquals(activity.getString(R.string.end_speed_measurement), activity.downloadInfoText.getText().toString());
        // Tolerances of 2.5 and 1.5 Mbps absorb timing variation around the 16 and 8 set in
        // startServer.
        assertEquals(16.0, mbps(activity.downloadSpeedText.getText()), 2.5);
        assertEquals(8.0, mbps(activity.uploadSpeedText.getText()), 1.5);

        server.log.clear();
        activity.testButton.performClick();
        // Pressing the button after a finished run clears both speeds before measuring again.
        assertEquals("", activity.downloadSpeedText.getText().toString());
        assertEquals("", activity.uploadSpeedText.getText().toString());
        assertEquals(activity.getString(R.string.start_download_speed_measurement), activity.downloadInfoText.getText().toString());
        waitFor(() -> server.log.contains("GET /near/"), 10);
    }

    @Test
    public void noAnswerSaysNoConnectionThenButtonLooksUpAgain() throws Exception {
        // The stub does not listen on port 9, so the lookup gets no answer.
        setUrls("http://127.0.0.1:9/config", "http://127.0.0.1:9/servers");
        MainActivity activity = launch();
        // Also waits for the lookup task to finish, so the button press below meets a completed
        // task.
        waitFor(() -> activity.getString(R.string.no_connect).contentEquals(activity.downloadInfoText.getText())
                && activity.lookupTask.getStatus() == AsyncTask.Status.FINISHED, 30);
        assertEquals(0, activity.testState);

        setUrls(server.configUrl(), server.serverUrl());
        activity.testButton.performClick();
        waitFor(() -> server.log.contains("GET /near/"), 10);
    }

    @Test
    public void refusedDownloadEndsAndSaysConnectFailed() throws Exception {
        server.downloadStatus = 503;
        MainActivity activity = launch();
        waitFor(() -> activity.getString(R.string.connect_failed).contentEquals(activity.downloadInfoText.getText()), 30);
        assertEquals(activity.getString(R.string.no_connect), activity.downloadSpeedText.getText().toString());
        // Exactly one GET reached the stub, so a refused download is not retried.
        assertEquals(1, Collections.frequency(server.log, "GET /near/"));
    }

    @Test
    public void lookupTimeoutSaysConnectFailed() throws Exception {
        // no server in the client's country: the list is fetched five times, each answer slow
        server.clientCountry = "FR";
        // Each config and list reply is held 4.5 seconds, so five list fetches alone take 22.5
        // seconds, within the 40-second wait.
        server.replyDelayMillis = 4500;
        MainActivity activity = launch();
        waitFor(() -> activity.getString(R.string.connect_failed).contentEquals(activity.downloadInfoText.getText()), 40);
        assertEquals(0, activity.testState);
    }
}
