/*
 * Launches MainActivity under Robolectric while every AsyncTask it queues is caught in a list and
 * never run, so no request leaves the test and each check sees the screen before any server
 * answers. launch builds the activity, sets it up and keeps its controller, which close destroys
 * after each test. Results are fed in by hand where needed, as when the download task is given a
 * prepared MeasurementResult. The privacy-prompt tests first write the two global settings that
 * make the activity show the prompt.
 */
package com.apps.networkspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.speedtest.core.SpeedDisplayBridge;
import app.speedtest.upload.HttpDownloadTask;
import app.speedtest.upload.MeasurementResult;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screen before any server answers: the lookup task is held, not run. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Receives each task handed to the AsyncTask executor; its size tells how many tasks the
     * activity queued.
     */
    final List<Runnable> heldTasks = new ArrayList<>();
    ActivityController<MainActivity> controller;

    @Before
    public void holdBackgroundTasks() {
        // ConfigStore and NetworkUtil read this static context, so it must be set before the
        // activity starts.
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        // Tasks are only added to the list and are never executed.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    @After
    public void close() {
        controller.destroy();
    }

    MainActivity launch(Intent intent) {
        // setup takes the activity through creation to resume and makes it visible, so the screen
        // is fully built when returned.
        return (controller = Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
    }

    @Test
    public void launchShowsGaugeVersionAndConnecting() {
        MainActivity activity = launch(null);
        assertEquals("1.0", activity.appVersionText.getText().toString());
        assertEquals(activity.getString(R.string.connecting_server), activity.downloadInfoText.getText().toString());
        assertNotNull(activity.dashboard);
        // Without the special board the tap-to-close view is not in the layout.
        assertNull(activity.findViewById(R.id.ll_viewclick));
        // Exactly one task, the held server lookup, was queued at launch.
        assertEquals(1, heldTasks.size());
        assertEquals(TextUtils.TruncateAt.MARQUEE, activity.downloadInfoText.getEllipsize());
        assertTrue(activity.downloadInfoText.isFocused());
    }

    @Test
    public void downloadAverageDropsLowestHalfOfTenSamplesThenStartsUpload() {
        MainActivity activity = launch(null);
        HttpDownloadTask task = new HttpDownloadTask();
        task.callback = new SpeedDisplayBridge(activity);
        MeasurementResult result = new MeasurementResult();
        for (int mbit : new int[] {7, 2, 10, 1, 9, 3, 6, 4, 8, 5}) {
            // 125000 bytes are one megabit, so the samples carry 1 to 10 megabits each over the
            // same 1000.
            result.addMeasurement(mbit * 125000, 1000);
        }
        task.onPostExecute(result);
        // Dropping the lower five leaves 6, 7, 8, 9 and 10, whose mean of 8 megabits gives
        // 8000000.
        assertEquals(8000000.0, activity.downloadSpeed, 0);
        assertEquals(4, activity.testState);
        assertEquals(activity.getString(R.string.start_upload_speed_measurement), activity.downloadInfoText.getText().toString());
        assertNotNull(activity.uploadTask);
    }

    @Test
    public void specialBoardPlacesPanelOnAskedSideAndTapCloses() {
        // The board value rt41 makes the activity add the side panel and its tap-to-close view.
        ShadowBuild.setBoard("rt41");
        MainActivity right = launch(null);
        int[] rules = ((RelativeLayout.LayoutParams) right.llView.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(R.id.ll_viewclick, rules[RelativeLayout.LEFT_OF]);
        // Destroyed here because the next launch replaces controller, and close destroys only the
        // last one.
        controller.destroy();

        // With isLeftSide true the panel moves to the left edge and the tap area sits to its
        // right.
        MainActivity left = launch(new Intent().putExtra("isLeftSide", true));
        rules = ((RelativeLayout.LayoutParams) left.llView.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        assertEquals(R.id.ll_viewclick, rules[RelativeLayout.RIGHT_OF]);

        // performClick returns true when a listener handled the tap, and that listener finishes
        // the activity.
        assertTrue(left.findViewById(R.id.ll_viewclick).performClick());
        assertTrue(left.isFinishing());
    }

    @Test
    public void testButtonBeforeServerShowsConnectingAndConsumesLeftKey() {
        MainActivity activity = launch(null);
        activity.testButton.performClick();
        // Before a server is known, the button only shows the connecting toast, and testState
        // stays 0.
        assertEquals(activity.getString(R.string.connecting_server), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.testState);

        // Left returns true, meaning the button's handler consumed it, while Down falls through.
        assertTrue(activity.testButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(activity.testButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
    }

    @Test
    public void networkChangeTellsOnlyALostConnection() {
        MainActivity activity = launch(null);
        // The default network counts as connected here, so the receiver sees state 1 and shows
        // nothing.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper must be idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no active network, NetworkUtil returns 0 and the receiver toasts no_connect.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
    }

    AlertDialog launchWithPrivacyPrompt() {
        // support_gdpr 1 together with gdpr_smarttv 0 makes the activity show the prompt instead
        // of the test screen.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "support_gdpr", 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "gdpr_smarttv", 0);
        MainActivity activity = launch(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the prompt is up, no test button exists and no lookup has been queued.
        assertNull(activity.testButton);
        assertTrue(heldTasks.isEmpty());
        return dialog;
    }

    @Test
    public void privacyPromptSetOpensSettingsAndCloses() {
        AlertDialog dialog = launchWithPrivacyPrompt();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers button clicks through a handler message, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void privacyPromptCancelClosesDialogAndApp() {
        AlertDialog dialog = launchWithPrivacyPrompt();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void privacyPromptBackClosesOtherKeysDoNot() {
        AlertDialog dialog = launchWithPrivacyPrompt();
        // Any key other than Back is passed on and leaves both the dialog and the activity as they
        // are.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER - 1));
        assertTrue(dialog.isShowing());
        assertFalse(controller.get().isFinishing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }
}
