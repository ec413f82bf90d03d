/*
 * Static holder for push messaging setup: init reads the default channel id, creates that channel
 * on Android O and later, and opens the private firebase_pref store. The store and channel id are
 * shared static state, so init must run before tokens are read or written or notifications are
 * built; until then reads fall back to an empty default and writes are dropped. Token refreshes
 * are reconciled against the copy in UserPreferences, and the topic helpers wrap subscription
 * calls with an optional completion callback.
 */
package com.lannorix.jillianmichaels.ultralitefoot.firebase;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseCore {
    /**
     * Null until init assigns it; CustomFcmService builds every notification with this id.
     */
    public static String FIREBASE_DEFAULT_CHANNEL_ID = null;
    private static final String TOKEN_KEY = "firebase_token";
    private static final String firebasePreferenceName = "firebase_pref";
    /**
     * Null until init; the token getter and setter check it rather than failing.
     */
    private static SharedPreferences firebasePrefs;

    public static void forceFetchFcmTokenToUserPreferences() {
        // The stored token is read before the asynchronous fetch starts, so the comparison uses
        // the value as it was when the fetch began.
        String firebasePushToken = UserPreferences.getFirebasePushToken();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenFetched(firebasePushToken, task));
    }

    public static String getFirebaseMessagingToken() {
        return firebasePrefs != null ? firebasePrefs.getString(TOKEN_KEY, "") : "";
    }

    public static void init(Application application) {
        FIREBASE_DEFAULT_CHANNEL_ID = application.getString(R.string.firebase_default_notification_channel_id);
        String channelName = application.getString(R.string.firebase_default_notification_channel_name);
        // Channels exist only from API 26; creating one again with the same id does not add a
        // duplicate, so repeated init calls leave one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) application.getSystemService("notification")).createNotificationChannel(new NotificationChannel(FIREBASE_DEFAULT_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        firebasePrefs = application.getSharedPreferences(firebasePreferenceName, Context.MODE_PRIVATE);
    }

    // Stores the fetched token when it differs from the one kept in the user preferences.
    private static void onFcmTokenFetched(String storedToken, Task task) {
        // A failed fetch is ignored, leaving both stored copies unchanged.
        if (task.isSuccessful()) {
            String fetchedToken = (String) task.getResult();
            // Example: stored token A, fetched token B, so both UserPreferences and firebase_pref
            // receive B; fetching A again writes nothing.
            if (!fetchedToken.equals(storedToken)) {
                System.out.println("FCM tokens mismatch! Updating stored FCM token.");
                UserPreferences.setFirebasePushToken(fetchedToken);
                storeFirebaseMessagingToken(fetchedToken);
            }
        }
    }

    public static void storeFirebaseMessagingToken(String token) {
        if (firebasePrefs != null) {
            // commit writes synchronously on the calling thread rather than scheduling the write.
            firebasePrefs.edit().putString(TOKEN_KEY, token).commit();
        }
    }

    public static void subscribeToTopic(String topic) {
        // Fire-and-forget form: the result of the subscription task is never observed.
        subscribeToTopic(topic, null);
    }

    public static void subscribeToTopic(String topic, @Nullable OnCompleteListener<Void> onCompleteListener) {
        Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(topic);
        if (onCompleteListener != null) {
            // A listener added after the task has already finished is still called, so attaching
            // it after the request starts loses no result.
            task.addOnCompleteListener(onCompleteListener);
        }
    }

    public static void unsubscribeFromTopic(String topic) {
        // Fire-and-forget form: the result of the unsubscribe task is never observed.
        unsubscribeFromTopic(topic, null);
    }

    public static void unsubscribeFromTopic(String topic, @Nullable OnCompleteListener<Void> onCompleteListener) {
        Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        if (onCompleteListener != null) {
            task.addOnCompleteListener(onCompleteListener);
        }
    }
}
