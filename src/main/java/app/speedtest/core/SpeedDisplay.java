/*
 * Gives the upload task a listener object that holds the main activity passed to its constructor.
 */
package app.speedtest.core;

import app.speedtest.upload.HttpUploadTask;

import com.apps.networkspeed.MainActivity;

public class SpeedDisplay implements HttpUploadTask.Listener {
    public MainActivity activity;

    public SpeedDisplay(MainActivity activity) {
        this.activity = activity;
    }
}
