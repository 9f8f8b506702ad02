/*
 * On every broadcast it receives, it reads the connection state from NetworkUtil, logs the action
 * with that state, and toasts only on state 0.
 */
package com.apps.networkspeed.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import common.network.NetworkUtil;

import com.mk.tv.networkspeed.R;

/**
 * Tells the user when a network change leaves no connection.
 */
public class NetWorkChangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetworkUtil.getConnectionState();
        Log.d("NetworkSpeed", "[NetWorkChangReceiver] action=" + intent.getAction() + ", state=" + state);
        // A connected state of 1 is only logged, so reconnects raise no toast.
        if (state == 0) {
            Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
        }
    }
}
