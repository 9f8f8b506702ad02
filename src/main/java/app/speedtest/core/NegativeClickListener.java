/*
 * Handles the prompt's negative button; the activity ends whichever button index arrives, since
 * which is not read.
 */
package app.speedtest.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Privacy prompt's Cancel: closes the dialog and the app.
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {
    public Activity activity;

    public NegativeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
