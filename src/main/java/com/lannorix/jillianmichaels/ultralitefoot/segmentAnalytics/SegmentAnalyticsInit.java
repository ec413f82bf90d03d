/*
 * Builds the shared Segment client once per process and installs it as the library singleton with
 * deep-link tracking on. It also hands the client's anonymous id to Branch as request metadata.
 * branchIntegration depends on init having run first.
 */
package com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.segment.analytics.Analytics;

import io.branch.referral.Branch;

public class SegmentAnalyticsInit extends SegmentAnalyticsCore {

    private static final String TAG = SegmentAnalyticsInit.class.getSimpleName();

    static public void branchIntegration(Branch branch) {
        // Before init this only logs an error and Branch gets no anonymous id, so init must be
        // called earlier in app startup.
        if (segmentAnalytics == null) {
            Log.e(TAG, "segmentAnalytics is not initialized!");
        } else {
            branch.setRequestMetadata("$segment_anonymous_id", segmentAnalytics.getAnalyticsContext().traits().anonymousId());
        }
    }

    static public void init(Application application) {
        // The early return keeps later calls from building and installing a second singleton.
        if (segmentAnalytics != null) {
            return;
        }

        Context appContext = application.getApplicationContext();
        Analytics.Builder builder = new Analytics.Builder(appContext, "YOUR_SEGMENT_WRITE_KEY");
        Analytics.setSingletonInstance(builder.trackDeepLinks().build());
        segmentAnalytics = Analytics.with(appContext);
    }


}
