package com.apps.networkspeed.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardViewTest {
    @Test
    public void speedMapsToAngleAnimatesAndReportsValueWithUnit() {
        DashboardView view = new DashboardView(RuntimeEnvironment.getApplication());
        String[] reported = new String[1];
        view.setCallBack(value -> reported[0] = value);
        view.setSpeed(35000000f, true);
        assertEquals(75f, view.sweepAngle, 0.001f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(75f, view.progressAngle, 0.001f);
        assertEquals("35.00Mbps", reported[0]);

        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void angleStaysWithinArc() {
        DashboardView view = new DashboardView(RuntimeEnvironment.getApplication());
        view.setSpeed(-5f, true);
        assertEquals(0f, view.sweepAngle, 0f);
        view.setSpeed(2e9f, false);
        assertEquals(210f, view.sweepAngle, 0f);
    }
}
