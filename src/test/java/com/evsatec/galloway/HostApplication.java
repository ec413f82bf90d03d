package com.evsatec.galloway;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;
import com.segment.analytics.Analytics;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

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
        ReflectionHelpers.setStaticField(PreDownloadManager.class, "SINGLE_INSTANCE", null);
        ReflectionHelpers.setStaticField(MissingMediaCalculatorService.class, "currentProcessingThread", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "staticMediaCalculateReceiver", null);
        BackgroundWorkerThread.releaseBackgroundWorker();
        ReflectionHelpers.setStaticField(EventProcessingQueue.class, "_queue", null);
        ActiveRecordParentObject.clearAllStaticDao();
        ReflectionHelpers.setStaticField(CardioRatio.class, "cardioRatio", null);
        for (String cache : new String[] {"_lastActivity", "_lastSegment", "_lastEquipment", "_cachedAvailableEquipment",
                "_cachedAvailableGymEquipment", "__exIdHash"}) {
            ReflectionHelpers.setStaticField(UserPreferences.class, cache, null);
        }
        ReflectionHelpers.setStaticField(UserPreferences.class, "inSession", false);
        ReflectionHelpers.setStaticField(UserPreferences.class, "needsServerDownload", true);
        ReflectionHelpers.setStaticField(GallowayPreferences.class, "runExercise", null);
        ReflectionHelpers.setStaticField(GallowayPreferences.class, "walkExercise", null);
        // The install-time permissions that the manifest asks for.
        List<String> installTime = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.USE_EXACT_ALARM);
        for (String permission : shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).requestedPermissions) {
            if (installTime.contains(permission)) {
                shadowOf(this).grantPermissions(permission);
            }
        }
        super.onCreate();
    }
}
