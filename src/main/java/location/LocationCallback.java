/*
 * A one-shot location result reaches the caller through onLocationFound or through onLocationError
 * with one of these codes.
 */
package location;

import android.location.Location;

public interface LocationCallback {
    public static final int ERROR_LOCATION_FAILD_SDKNOTFOUND = 0;
    public static final int ERROR_LOCATION_TIMED_OUT = 1;
    public static final int ERROR_LOCATION_DISABLED = 2;
    public void onLocationFound(Location location);
    public void onLocationError(int error);
}
