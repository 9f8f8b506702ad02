// Stand-in for Google Play services' availability check. The served library needs Play services on
// the device, which this host lacks, so it would answer "missing"; this one always answers 0
// (available).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /**
     * Each call builds a new object, whereas Google Play services returns one shared instance.
     */
    public static GoogleApiAvailability getInstance() {
        return new GoogleApiAvailability();
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
