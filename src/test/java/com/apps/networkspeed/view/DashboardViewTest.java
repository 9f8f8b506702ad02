/*
 * Checks how DashboardView turns a speed into an arc angle, how it animates toward that angle and
 * reports the value, and where it draws the indicator bitmap.
 */
package com.apps.networkspeed.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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
        // 35000000, that is 35 megabits, maps to a 75-degree sweep that is set at once, while the
        // drawn angle animates toward it.
        view.setSpeed(35000000f, true);
        assertEquals(75f, view.sweepAngle, 0.001f);

        // 1100 ms of looper time lets the animation finish, so progressAngle reaches the sweep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(75f, view.progressAngle, 0.001f);
        // The callback gets the speed divided by a million, with two decimals and the unit.
        assertEquals("35.00Mbps", reported[0]);

        // Measuring and laying out at 400 by 400 gives the view its size before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Matrix drawn = new Matrix();
        // This canvas keeps the matrix of the last drawBitmap call instead of drawing.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn.set(matrix);
            }
        });
        // the indicator is centred on the arc's end
        Matrix centred = new Matrix();
        // The halves use integer division, so for an odd bitmap width the offset rounds down.
        centred.setTranslate(view.position[0] - view.needleBitmap.getWidth() / 2,
                view.position[1] - view.needleBitmap.getHeight() / 2);
        float[] expected = new float[9];
        float[] actual = new float[9];
        centred.getValues(expected);
        drawn.getValues(actual);
        assertArrayEquals(expected, actual, 0.001f);
    }

    @Test
    public void angleStaysWithinArc() {
        DashboardView view = new DashboardView(RuntimeEnvironment.getApplication());
        // A negative speed clamps to 0 and a huge one to 210, the arc's full span.
        view.setSpeed(-5f, true);
        assertEquals(0f, view.sweepAngle, 0f);
        view.setSpeed(2e9f, false);
        assertEquals(210f, view.sweepAngle, 0f);
    }
}
