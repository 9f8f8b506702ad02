// Stand-in for the Google Play services availability check, which no registry here serves.
// It always answers 0 (available).
package services.common;

import android.content.Context;

public class ServiceAvailability {
    public static final ServiceAvailability instance = new ServiceAvailability();

    public int checkAvailability(Context context) {
        return 0;
    }
}
