package com.evsatec.galloway;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.segment.analytics.Analytics;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own Application class as Robolectric hosts it (robolectric.properties). Each test gets a new application
 * in the same JVM; a device would start a new process, so the process-wide singletons the app keeps are cleared first.
 * A device also grants the manifest's install-time permissions before the app starts; Robolectric grants none, so
 * this does it. Runtime (dangerous) permissions stay ungranted, as on a fresh install.
 */
public class HostApplication extends UltraliteFootApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        ReflectionHelpers.<java.util.List<String>>getStaticField(Analytics.class, "INSTANCES").clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsCore"), "segmentAnalytics", null);
        ReflectionHelpers.setStaticField(WorkoutDatabaseHelper.class, "sHelper", null);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        super.onCreate();
    }
}
