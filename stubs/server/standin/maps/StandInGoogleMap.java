/*
 * Part of the stand-in for the Google Maps renderer, a host not present here. Robolectric attaches it to the
 * GoogleMap that StandInSupportMapFragment hands to onMapReady: it draws nothing, but keeps the camera position the
 * camera updates move it to (animations end at once) and the markers and polylines added to it. It returns no
 * Marker/Polyline handles (null). Other map calls are not offered.
 */
package standin.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import sun.misc.Unsafe;

@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class StandInGoogleMap {
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();

    /** The real constructor needs the Maps renderer's delegate; the object is allocated and this stand-in attached. */
    static GoogleMap create() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            GoogleMap map = (GoogleMap) ((Unsafe) field.get(null)).allocateInstance(GoogleMap.class);
            Field shadow = GoogleMap.class.getDeclaredField("__robo_data__");
            shadow.setAccessible(true);
            shadow.set(map, new StandInGoogleMap());
            return map;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        StandInCameraUpdate target = Shadow.extract(update);
        float zoom = Float.isNaN(target.zoom) ? cameraPosition.zoom : target.zoom;
        cameraPosition = new CameraPosition(target.target, zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return null;
    }

    @Implementation
    protected Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return null;
    }

    /** Where the camera is now. */
    public CameraPosition cameraPosition() {
        return cameraPosition;
    }

    /** The markers added, oldest first. */
    public List<MarkerOptions> markers() {
        return Collections.unmodifiableList(markers);
    }

    /** The polylines added, oldest first. */
    public List<PolylineOptions> polylines() {
        return Collections.unmodifiableList(polylines);
    }
}
