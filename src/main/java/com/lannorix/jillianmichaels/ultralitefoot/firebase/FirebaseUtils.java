/*
 * Packages the device's push token for the app's web service: clearFirebaseTokenOnServer queues a
 * sync request to UltralitefootAPIService carrying the auth token and a JSON body, and
 * getJsonPayloadStringWithFcmToken builds that same one-field body as a string.
 */
package com.lannorix.jillianmichaels.ultralitefoot.firebase;

import android.content.Context;
import android.content.Intent;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUtils {
    public static void clearFirebaseTokenOnServer(Context context) {
        Intent intent = new Intent("android.intent.action.SYNC", null, context.getApplicationContext(), UltralitefootAPIService.class);
        // The request type travels as an enum ordinal, so reordering WEB_SERVICE_TYPES changes
        // which request this sends.
        intent.putExtra("WS_Type", UltralitefootAPIService.WEB_SERVICE_TYPES.WS_CLEAR_FIREBASE_TOKEN.ordinal());
        JSONObject json = new JSONObject();
        try {
            String authToken = UserPreferences.getAuthToken();
            json.put("firebase_device_token", UserPreferences.getFirebasePushToken());
            // If put throws, client_token is never added, yet json_data is still attached and the
            // service is still started.
            intent.putExtra("client_token", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("json_data", json.toString());
        context.startService(intent);
    }

    public static String getJsonPayloadStringWithFcmToken() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("firebase_device_token", UserPreferences.getFirebasePushToken());
        return json.toString();
    }

    public static void uploadFcmTokenToServer(Context context, String authToken, String payload) {
    }
}
