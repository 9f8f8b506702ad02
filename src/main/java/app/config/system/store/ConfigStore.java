/*
 * Looks up a global system setting by key through the application context's content resolver, so
 * BaseApplication.appContext must be set before any call.
 */
package app.config.system.store;

import android.provider.Settings;

import com.apps.networkspeed.base.BaseApplication;

/**
 * Reads the device's configuration from the system settings (Settings.Global).
 */
public class ConfigStore {
    /**
     * The setting of that name, or null when it is unset.
     */
    public String getValue(String key) {
        return Settings.Global.getString(BaseApplication.appContext.getContentResolver(), key);
    }
}
