/*
 * Turns each received push message into a local notification and records refreshed push tokens.
 * onCreate fetches the NotificationManager that createNotificationFromData later uses, so message
 * handling depends on it having run first. The message's title, body and payload extras become the
 * notification text, and a deepLink field in the JSON payload becomes a tap intent that opens the
 * launcher activity. New tokens are written both to FirebaseCore's preference store and to
 * UserPreferences.
 */
package com.lannorix.jillianmichaels.ultralitefoot.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.R;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFcmService extends FirebaseMessagingService {
    private NotificationManager notificationManager;
    /**
     * A fixed id is passed to notify, so each new message's notification replaces the previous one
     * instead of stacking.
     */
    private int NOTIFICATION_ID = 1002;

    private void createNotificationFromData(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            Intent intent = remoteMessage.toIntent();
            String titleKey = "title";
            // getStringExtra returns null for a missing key, so title, body or payload may be
            // null; a null payload just means no tap action.
            String title = intent.getStringExtra(titleKey);
            String bodyKey = "body";
            String body = intent.getStringExtra(bodyKey);
            String payloadKey = "payload";
            String payload = intent.getStringExtra(payloadKey);
            // The channel id is assigned by FirebaseCore.init; before that call it is still null.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FirebaseCore.FIREBASE_DEFAULT_CHANNEL_ID);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setSmallIcon(R.drawable.ic_push);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.jm_bgnd));
            PendingIntent deepLinkIntent = getDeepLinkIntent(payload);
            if (deepLinkIntent != null) {
                builder.setContentIntent(deepLinkIntent);
            }
            this.notificationManager.notify(this.NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Returns null when the payload is null or cannot be parsed as JSON; otherwise wraps the
     * deepLink value as the data URI of the launcher intent.
     */
    private PendingIntent getDeepLinkIntent(String payload) {
        String deepLink = null;
        if (payload != null) {
            try {
                deepLink = new JSONObject(payload).optString("deepLink");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PendingIntent pendingIntent = null;
        if (deepLink != null) {
            Intent launcherActivityIntent = UtillFunctions.getLauncherActivityIntent(this);
            // CLEAR_TOP reuses an already running launcher activity and finishes the activities
            // above it, so the deep link lands on one instance.
            launcherActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launcherActivityIntent.setData(Uri.parse(deepLink));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE stops the
                // receiving side from altering its data URI.
                pendingIntent = PendingIntent.getActivity(this, 0, launcherActivityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, launcherActivityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
        return pendingIntent;
    }

    /**
     * Writes the token into UserPreferences, the copy that
     * FirebaseCore.forceFetchFcmTokenToUserPreferences later compares fetched tokens against.
     */
    private void sendTokenToServer(@NonNull String token) {
        UserPreferences.setFirebasePushToken(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // "notification" is the NOTIFICATION_SERVICE name; the manager is cached for every later
        // message this service instance handles.
        this.notificationManager = (NotificationManager) getSystemService("notification");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        createNotificationFromData(remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token goes to the firebase_pref store first, then to UserPreferences; the first
        // write is dropped if FirebaseCore.init has not run.
        FirebaseCore.storeFirebaseMessagingToken(token);
        sendTokenToServer(token);
    }
}
