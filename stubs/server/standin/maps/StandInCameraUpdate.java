/*
 * Part of the stand-in for the Google Maps renderer, a host not present here (no Google Play services, no Maps key).
 * Robolectric attaches it to the CameraUpdate objects StandInCameraUpdateFactory makes: it carries the camera target
 * and, when the update sets one, the zoom, for StandInGoogleMap to apply.
 */
package standin.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implements;
import sun.misc.Unsafe;

@Implements(value = CameraUpdate.class, isInAndroidSdk = false)
public class StandInCameraUpdate {
    LatLng target;
    /** NaN when the update keeps the map's zoom. */
    float zoom = Float.NaN;

    /** The real constructor needs the Maps renderer; the object is allocated and this stand-in attached to it. */
    static CameraUpdate create(LatLng target, float zoom) {
        StandInCameraUpdate update = new StandInCameraUpdate();
        update.target = target;
        update.zoom = zoom;
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            CameraUpdate instance = (CameraUpdate) ((Unsafe) field.get(null)).allocateInstance(CameraUpdate.class);
            Field shadow = CameraUpdate.class.getDeclaredField("__robo_data__");
            shadow.setAccessible(true);
            shadow.set(instance, update);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
