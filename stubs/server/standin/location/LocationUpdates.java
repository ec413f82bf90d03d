/*
 * Part of the stand-in for Google Play services' fused location (StandInFusedLocation), a host not present here:
 * location updates for a LocationCallback come from Android's LocationManager on the GPS provider, which Robolectric's
 * ShadowLocationManager feeds (simulateLocation), and the location settings check passes while location and GPS are
 * on (otherwise it fails with RESOLUTION_REQUIRED, as the real check does with location off).
 */
package standin.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Serves fused location calls from the platform LocationManager: updates come only from its GPS
 * provider, each LocationResult holds one fix, and the settings check ignores the requested
 * settings and needs only location and GPS on, whereas Play services fuses providers by the
 * request's priority; calls with a PendingIntent or LocationListener, which Play services accepts,
 * throw UnsupportedOperationException here.
 */
final class LocationUpdates {
    /** LocationManager listeners of the callbacks registered with requestLocationUpdates. */
    private static final Map<LocationCallback, LocationListener> listeners = new WeakHashMap<>();

    private LocationUpdates() {
    }

    /** requestLocationUpdates(LocationRequest, LocationCallback, Looper) and removeLocationUpdates(LocationCallback). */
    static Object call(Context context, Method method, Object[] args) {
        boolean request = method.getName().equals("requestLocationUpdates") && args.length == 3
                && args[1] instanceof LocationCallback;
        boolean remove = method.getName().equals("removeLocationUpdates") && args[0] instanceof LocationCallback;
        if (!request && !remove) {
            throw new UnsupportedOperationException("Fused location stand-in: " + method);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (request) {
            LocationRequest locationRequest = (LocationRequest) args[0];
            LocationCallback callback = (LocationCallback) args[1];
            Looper looper = args[2] != null ? (Looper) args[2] : Looper.getMainLooper();
            LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            LocationListener old;
            synchronized (listeners) {
                old = listeners.put(callback, listener);
            }
            if (old != null) {
                manager.removeUpdates(old);
            }
            // Only the request's minimum update interval reaches the LocationManager, with no
            // minimum distance; its priority and other limits are dropped.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationRequest.getMinUpdateIntervalMillis(), 0f,
                    listener, looper);
        } else {
            LocationListener listener;
            synchronized (listeners) {
                listener = listeners.remove(args[0]);
            }
            if (listener != null) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    static SettingsClient settingsClient(Context context) {
        return (SettingsClient) Proxy.newProxyInstance(SettingsClient.class.getClassLoader(),
                new Class<?>[]{SettingsClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "checkLocationSettings":
                            return checkLocationSettings(context);
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "StandInSettingsClient";
                        default:
                            throw new UnsupportedOperationException("Settings client stand-in: " + method.getName());
                    }
                });
    }

    private static Object checkLocationSettings(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isLocationEnabled() || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forException(new ApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off")));
        }
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationSettingsStates states = new LocationSettingsStates(true, network, false, true, network, false);
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
    }
}
