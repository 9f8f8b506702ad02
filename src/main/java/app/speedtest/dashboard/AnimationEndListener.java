/*
 * When an animation ends, builds the dashboard view's final speed text and hands it to the view's
 * callbacks. The speed-changed callback runs first, then the finished callback, each only if set.
 */
package app.speedtest.dashboard;

import android.animation.Animator;

import com.apps.networkspeed.view.DashboardView;
import com.mk.tv.networkspeed.R;

import java.text.DecimalFormat;

public class AnimationEndListener implements Animator.AnimatorListener {

    public final DashboardView view;

    public AnimationEndListener(DashboardView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // not used
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The "#.00" pattern keeps two decimals and drops a leading zero, so 0.5 shows as ".50".
        view.decimalFormat = new DecimalFormat("#.00");
        view.unit = view.context.getString(R.string.bandwidth_unit);
        view.postInvalidate();
        if (view.callBack != null) {
            view.callBack.onSpeedChanged(view.decimalFormat.format(view.speedValue) + view.unit);
        }
        // Runs after the speed callback, so listeners see the final value before the finish
        // signal.
        if (view.callBackEnd != null) {
            view.callBackEnd.onFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // not used
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // not used
    }
}
