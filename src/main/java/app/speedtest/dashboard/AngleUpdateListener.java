/*
 * Copies each frame's animated value into the dashboard view's progress angle; it requests no
 * redraw itself.
 */
package app.speedtest.dashboard;

import android.animation.ValueAnimator;

import com.apps.networkspeed.view.DashboardView;

public class AngleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DashboardView view;

    public AngleUpdateListener(DashboardView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        view.progressAngle = (float) animation.getAnimatedValue();
    }
}
