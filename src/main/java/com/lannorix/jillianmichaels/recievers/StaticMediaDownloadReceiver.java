/*
 * A MediaItemDownloadReceiver held in a static field and registered only on the Application
 * context. getInstance with a non-empty uuid replaces the stored receiver, while an empty uuid
 * returns whatever is stored, possibly null. The complete, cancel and error callbacks each
 * unregister the receiver. They clear the static field only if it still points at this instance.
 */
package com.lannorix.jillianmichaels.recievers;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class StaticMediaDownloadReceiver extends MediaItemDownloadReceiver {

    private static StaticMediaDownloadReceiver staticMediaDownloadReceiver;
    private Context applicationContext;

    private StaticMediaDownloadReceiver(String uuid) {
        super(uuid);
    }

    /**
     * Guarded by applicationContext, so a second terminal callback does nothing. Checking identity
     * keeps a newer instance, created by getInstance in the meantime, in the field.
     */
    private void cleanUp() {
        if (applicationContext != null) {
            unregisterToCallbacks(applicationContext);
            if (staticMediaDownloadReceiver == this) {
                staticMediaDownloadReceiver = null;
            }
            applicationContext = null;
        }
    }

    /**
     * Example: getInstance("a") then getInstance("b") leaves only "b" in the field. "a" stays
     * registered, if it was, until one of its own terminal callbacks runs.
     */
    public static StaticMediaDownloadReceiver getInstance(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            staticMediaDownloadReceiver = new StaticMediaDownloadReceiver(uuid);
        }
        return staticMediaDownloadReceiver;
    }

    @Override
    public void onComplete(int lastItemId) {
        cleanUp();
    }

    @Override
    public void onCancel() {
        cleanUp();
    }

    @Override
    public void onError(String error, int failedItemId, int status) {
        cleanUp();
    }

    @Override
    public void onProgress(int itemId, int currentCount, int numOfMediaInQueue) {
        //NOT USED
    }


    @Override
    public void registerForCallBacks(Context applicationContext) {
        // Rejects activity and service contexts by throwing, so the receiver is never tied to a
        // shorter-lived component.
        if (!(applicationContext instanceof Application))
            throw new RuntimeException("Can't register StaticMediaDownloadReceiver with any other context but application context!");
        super.registerForCallBacks(applicationContext);
        // Stored after the base class registers; cleanUp later uses it to unregister.
        this.applicationContext = applicationContext;
    }

    @Override
    public void unregisterToCallbacks(Context applicationContext) {
        // The same Application-only check applies, so cleanUp passes the stored application
        // context.
        if (!(applicationContext instanceof Application))
            throw new RuntimeException("Can't unregister StaticMediaDownloadReceiver with any othercontext but application context!");
        super.unregisterToCallbacks(applicationContext);
    }
}
