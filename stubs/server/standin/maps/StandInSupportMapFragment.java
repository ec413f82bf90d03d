/*
 * Stand-in for the Google Maps renderer, a host not present here (no Google Play services, no Maps key), where the
 * map would never become ready. Robolectric puts it in place of SupportMapFragment.getMapAsync
 * (robolectric.properties): each map fragment has one map (StandInGoogleMap), handed to onMapReady on the main
 * thread, as the real fragment does once its map is ready.
 */
package standin.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class StandInSupportMapFragment {
    private GoogleMap map;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = StandInGoogleMap.create();
        }
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
