package app.speedtest.core;

import com.mk.tv.networkspeed.R;

public class Styleable {
    public static final int[] DashboardView = R.styleable.DashboardView;
}
