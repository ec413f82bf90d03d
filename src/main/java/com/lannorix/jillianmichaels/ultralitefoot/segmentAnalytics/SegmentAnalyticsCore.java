/*
 * Holds the one Segment client shared by the identify, init and track helpers, and forwards
 * anonymous-id lookup and event tracking to it; the field stays null until init runs.
 */
package com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

abstract class SegmentAnalyticsCore {

    static Analytics segmentAnalytics;

    static String getAnonymousId() {
        return segmentAnalytics.getAnalyticsContext().traits().anonymousId();
    }

    static void track(String event) {
        segmentAnalytics.track(event);
    }

    static void track(String event, Properties properties) {
        segmentAnalytics.track(event, properties);
    }
}
