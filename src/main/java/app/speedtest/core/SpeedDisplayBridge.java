/*
 * Serves as a download task's callback holding the main activity; the tests assign it before
 * calling onPostExecute with a result.
 */
package app.speedtest.core;

import app.speedtest.upload.HttpDownloadTask;

import com.apps.networkspeed.MainActivity;

public class SpeedDisplayBridge implements HttpDownloadTask.Callback {
    public MainActivity mainActivity;

    public SpeedDisplayBridge(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
