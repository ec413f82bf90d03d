/*
 * Stand-in for Google Play services' fused location, a host not present here. Robolectric puts it
 * in place of LocationServices (robolectric.properties): the client answers the current location
 * with the device's last known GPS or network fix from the platform LocationManager (null when it
 * has none). Location updates and the location settings check are served by LocationUpdates. Other client calls are
 * not offered.
 */
package standin.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class StandInFusedLocation {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return client(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return LocationUpdates.settingsClient(context);
    }

    private static FusedLocationProviderClient client(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentLocation":
                        case "getLastLocation":
                            return Tasks.forResult(lastKnown(context));
                        case "requestLocationUpdates":
                        case "removeLocationUpdates":
                            return LocationUpdates.call(context, method, args);
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "StandInFusedLocation";
                        default:
                            throw new UnsupportedOperationException("Fused location stand-in: " + method.getName());
                    }
                });
    }

    private static Location lastKnown(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
