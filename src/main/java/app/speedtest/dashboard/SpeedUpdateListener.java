/*
 * On each animation frame, turns the animated raw speed into a two-decimal value on the dashboard
 * view. It then asks for a redraw and, if a callback is set, reports the formatted text with its
 * unit.
 */
package app.speedtest.dashboard;

import android.animation.ValueAnimator;

import com.apps.networkspeed.view.DashboardView;
import com.mk.tv.networkspeed.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SpeedUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DashboardView view;

    public SpeedUpdateListener(DashboardView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        view.previousSpeed = (float) animator.getAnimatedValue();
        // Divides by one million, then rounds half up to two places; for example 1048576 becomes
        // 1.048576, then 1.05.
        view.speedValue = view.previousSpeed / 1000000f;
        view.bigDecimalValue = new BigDecimal(view.speedValue);
        view.speedValue = view.bigDecimalValue.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        view.decimalFormat = new DecimalFormat("#.00");
        view.postInvalidate();
        view.unit = view.context.getString(R.string.bandwidth_unit);
        if (view.callBack != null) {
            view.callBack.onSpeedChanged(view.decimalFormat.format(view.speedValue) + view.unit);
        }
    }
}
