/*
 * Sets the activity's download info text to the no-connection string, the same string the
 * network-change receiver shows as a toast.
 */
package app.speedtest;

import com.apps.networkspeed.MainActivity;
import com.mk.tv.networkspeed.R;

/**
 * Run on the UI thread when the lookup finds no server.
 */
public class NoConnectionRunnable implements Runnable {
    public MainActivity activity;

    public NoConnectionRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadInfoText.setText(R.string.no_connect);
    }
}
