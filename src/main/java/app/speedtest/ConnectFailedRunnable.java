/*
 * Sets the activity's download info text to the connect-failed string, the text the lookup-timeout
 * and refused-download tests wait for.
 */
package app.speedtest;

import com.apps.networkspeed.MainActivity;
import com.mk.tv.networkspeed.R;

/**
 * Run on the UI thread when the server lookup times out.
 */
public class ConnectFailedRunnable implements Runnable {
    public MainActivity activity;

    public ConnectFailedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadInfoText.setText(R.string.connect_failed);
    }
}
