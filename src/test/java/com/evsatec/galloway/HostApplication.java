package com.evsatec.galloway;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;

/**
 * The app's own Application class as Robolectric hosts it (robolectric.properties). A device grants the manifest's
 * install-time permissions before the app starts; Robolectric grants none, so this does it before the app's onCreate.
 * Runtime (dangerous) permissions stay ungranted, as on a fresh install.
 */
public class HostApplication extends UltraliteFootApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        super.onCreate();
    }
}
