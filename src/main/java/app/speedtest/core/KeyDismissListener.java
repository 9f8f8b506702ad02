/*
 * Acts only on the Back key, which closes the dialog before finishing the activity.
 */
package app.speedtest.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Privacy prompt's Back key: closes the dialog and the app; other keys leave it open.
 */
public class KeyDismissListener implements DialogInterface.OnKeyListener {
    public Activity activity;

    public KeyDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returning false leaves other keys to the dialog's normal handling, so the prompt
            // stays up, as the test with a non-Back key checks.
            return false;
        }
        dialog.dismiss();
        activity.finish();
        return true;
    }
}
