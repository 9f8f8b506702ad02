/*
 * TextView subclass that changes only focus reporting: it claims focus even when another view
 * holds it, while real focus events still reach TextView unchanged.
 */
package com.apps.networkspeed.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollView extends TextView {
    public ScrollView(Context context) {
        super(context);
    }
    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 始终视为获得焦点，使文字持续滚动
    @Override public boolean isFocused() {
        return true;
    }

    /**
     * Passes the event straight through, so isFocused keeps returning true even after focus moves
     * away.
     */
    @Override public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
