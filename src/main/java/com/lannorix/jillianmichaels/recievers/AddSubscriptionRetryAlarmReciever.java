/*
 * When its broadcast arrives, starts SubscriptionManagerService with the add-subscription action
 * and holds a partial wake lock only around the startService call.
 */
package com.lannorix.jillianmichaels.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lannorix.jillianmichaels.services.SubscriptionManagerService;

public class AddSubscriptionRetryAlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        // Take a partial wake lock
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = powerManager
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // Acquired without a timeout and released right after startService. Because startService
        // only queues the start, the lock does not span the service's own work.
        mWakeLock.acquire();

        // Start the service
        Intent myIntent = new Intent(context, SubscriptionManagerService.class);
        myIntent.setAction("com.evsatec.gallowayaction.add_subscription");
        context.startService(myIntent);

        // Release the wake lock taken above.
        mWakeLock.release();
    }
}
