/*
 * Keeps the application Context in a static field once the app starts, and offers two static
 * lookups: the package's version name and whether the device board matches a fixed list.
 */
package com.apps.networkspeed.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class BaseApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        if (appContext == null) {
            appContext = getApplicationContext();
        }
    }

    /**
     * Any failure during the package lookup is printed and turned into null, so callers must
     * handle a null name.
     */
    public synchronized static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSpecialBoard() {
        String board = Build.BOARD;
        board = board.trim();
        if (TextUtils.isEmpty(board)) {
            return false;
        }
        // Exact, case-sensitive match after trimming; an empty board has already returned false
        // above.
        if ("rt41".equals(board) || "rt51".equals(board) || "rt2841a".equals(board)
                        || "rt2851m".equals(board)) {
            return true;
        } else {
            return false;
        }
    }
}
