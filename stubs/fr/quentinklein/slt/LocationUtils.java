/*
 * Stand-in for SimpleLocationTracker's LocationUtils (fr.quentinklein.slt), which no registry
 * serves: asks LocationManager whether a provider is on.
 */
package fr.quentinklein.slt;

import android.content.Context;
import android.location.LocationManager;
import android.support.annotation.NonNull;

public class LocationUtils {

    public static boolean isGpsProviderEnabled(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
