/*
 * Part of the stand-in for the Google Maps renderer, a host not present here (the real factory throws until Maps is
 * initialised through Google Play services). Robolectric puts it in place of CameraUpdateFactory
 * (robolectric.properties): the updates it makes carry their target and zoom (StandInCameraUpdate).
 */
package standin.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class StandInCameraUpdateFactory {

    @Implementation
    protected static CameraUpdate newLatLng(LatLng latLng) {
        return StandInCameraUpdate.create(latLng, Float.NaN);
    }

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return StandInCameraUpdate.create(latLng, zoom);
    }
}
