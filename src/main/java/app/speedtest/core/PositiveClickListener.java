/*
 * Handles the prompt's positive button by logging, starting the system settings screen, then
 * finishing this activity; the which argument is not read.
 */
package app.speedtest.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Privacy prompt's Set: opens the system settings and closes the app.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
    public Activity activity;

    public PositiveClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("NetworkSpeed", "[PositiveClickListener] open settings");
        // The settings activity is started before finish, and this listener never dismisses the
        // dialog itself.
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        activity.finish();
    }
}
