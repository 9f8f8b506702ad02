/*
 * Sets up the speed-test screen by choosing a layout by board type. When the GDPR settings show
 * that consent is still missing, it shows a non-cancelable privacy-policy dialog instead of
 * building the views. It also registers a network-change receiver, which onDestroy unregisters.
 * onCreate casts this to MainActivity, so any other subclass fails with ClassCastException.
 */
package networkspeed.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import app.speedtest.core.KeyDismissListener;
import app.speedtest.core.NegativeClickListener;
import app.speedtest.core.PositiveClickListener;

import com.apps.networkspeed.MainActivity;
import com.apps.networkspeed.base.BaseApplication;
import com.apps.networkspeed.util.NetWorkChangReceiver;
import com.mk.tv.networkspeed.R;

public abstract class BaseSpeedActivity extends Activity {
    public NetWorkChangReceiver mNetWorkChangReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_main;
        if (BaseApplication.isSpecialBoard()) {
            layout_main = R.layout.activity_main;
        } else {
            layout_main = R.layout.activity_main_other;
        }
        setContentView(layout_main);
        MainActivity mainCtx = (MainActivity) this;
        // 为满足欧盟法规（GDPR），需要进行隐私协议提示
        // 判断是否支持gdpr
        final int support_gdpr_enabled = 1;
        int support_gdpr = Settings.Global.getInt(mainCtx.getContentResolver(), "support_gdpr", 0);
        // 获取隐私协议签署情况
        int gdpr_smarttv = Settings.Global.getInt(mainCtx.getContentResolver(), "gdpr_smarttv", 0);
        // Both settings default to 0 when absent, so the dialog appears only when support_gdpr is
        // exactly 1 and gdpr_smarttv is 0 or unset; otherwise initViews runs at once.
        if (support_gdpr == support_gdpr_enabled && gdpr_smarttv == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainCtx);
            // setCancelable(false) stops back presses and outside taps from dismissing the dialog,
            // leaving key handling to KeyDismissListener.
            builder.setTitle(R.string.privacy_policy_title).setMessage(R.string.privacy_policy_content)
                    .setPositiveButton(R.string.set, new PositiveClickListener(mainCtx)).setNegativeButton(R.string.cancel, new NegativeClickListener(mainCtx))
                    .setCancelable(false).setOnKeyListener(new KeyDismissListener(mainCtx));
            builder.show();
        } else {
            mainCtx.initViews();
        }
        IntentFilter networkChangeFilter = new IntentFilter();
        networkChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every create, whether or not the dialog is shown, and kept in the field so
        // onDestroy unregisters the same instance.
        mNetWorkChangReceiver = new NetWorkChangReceiver();
        registerReceiver(mNetWorkChangReceiver, networkChangeFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when onCreate never reached registration.
        if (mNetWorkChangReceiver != null) {
            Log.d("NetworkSpeed", "[unregisterHomeKeyBoradcast] unregisterReceiver mNetWorkChangReceiver!");
            unregisterReceiver(mNetWorkChangReceiver);
        }
    }
}
