package com.lannorix.jillianmichaels.recievers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

/**
 * Its notification channel id doubles as the user-visible channel name.
 */
public class SecondChanceWorkoutAlarmReceiver extends WakefulBroadcastReceiver {


    public static final String EXTRA_SECOND_CHANCE_NOTIFICATION_DATA = "second_chance";
    private static final String CHANNEL_ID = "jillian_michaels_channel_01";
    /**
     * The id is fixed, so a new notification replaces one still showing instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1011;

    private Notification buildNotification(final Context context, final PendingIntent pendingIntent,
                                           final NotificationManager notificationManager) {
        // Channels exist only from Android O. Creating one with an existing id does not add a
        // second channel, so this can run on every receive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Uses the system default sound, vibration and lights.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        builder.setContentTitle(context.getString(R.string.second_chance_title));
        builder.setContentText(context.getString(R.string.second_chance_description));
        builder.setSmallIcon(R.drawable.jm_bgnd);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.jm_bgnd));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.second_chance_description)));

        // The notification disappears once the user taps it and the launcher intent fires.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    private PendingIntent getPendingIntent(final Context context) {
        Intent intent = UtillFunctions.getLauncherActivityIntent(context);
        // Marks the launch as coming from this notification so the launched activity can react to
        // it.
        intent.putExtra(EXTRA_SECOND_CHANCE_NOTIFICATION_DATA,true);
        // The launcher starts as the root of a new task, closing any activities of the old one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the intent can be sent once. FLAG_IMMUTABLE is
        // required from Android 12 onward.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PendingIntent pendingIntent = getPendingIntent(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = buildNotification(context, pendingIntent, notificationManager);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
