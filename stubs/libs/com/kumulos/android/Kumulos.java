/*
 * Stand-in for the Kumulos analytics SDK (com.kumulos.android), written for this project: only the
 * members the project calls. It sends nothing anywhere; it records each call in the log.
 */
package com.kumulos.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class Kumulos {

    private static final String TAG = "Kumulos";

    private Kumulos() {
    }

    public static void trackEvent(Context context, String eventType, JSONObject properties) {
        Log.i(TAG, "trackEvent " + eventType + (properties != null ? " " + properties : ""));
    }

    public static void associateUserWithInstall(Context context, String userIdentifier) {
        associateUserWithInstall(context, userIdentifier, null);
    }

    public static void associateUserWithInstall(Context context, String userIdentifier, JSONObject attributes) {
        Log.i(TAG, "associateUserWithInstall " + userIdentifier + (attributes != null ? " " + attributes : ""));
    }
}
