/*
 * Base class for receivers that follow one batch download. It keeps only broadcasts whose
 * request_uuid extra matches, ignoring case, the uuid given at construction. Each recognised
 * action becomes a call to one of four abstract callbacks, except the in-queue action, which shows
 * a short toast here. registerForCallBacks and unregisterToCallbacks track registration in a flag
 * so repeated calls do nothing extra. Android requires unregistering on the same context used to
 * register.
 */
package com.lannorix.jillianmichaels.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.downloader.PRDownloader;

public abstract class MediaItemDownloadReceiver extends BroadcastReceiver {
    private String uuid;
    /**
     * True between a successful register and the matching unregister. It guards both calls against
     * running twice.
     */
    private boolean isRegistered;

    public MediaItemDownloadReceiver(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("request_uuid")) {
            String intentUUID = intent.getStringExtra("request_uuid");
            // Broadcasts without a uuid, or with an empty one, are ignored, so several instances
            // can share the same actions.
            if (!TextUtils.isEmpty(intentUUID) && uuid.equalsIgnoreCase(intentUUID)) {
                //This broadcast is for this instance
                String action = intent.getAction();

                if (action.equalsIgnoreCase("download_batch_complete")) {
                    // The id is -1 when the sender left the extra out.
                    final int lastItemId = intent.getIntExtra("download_completed_media_id", -1);
                    this.onComplete(lastItemId);
                } else if (action.equalsIgnoreCase("download_batch_canceled")) {
                    this.onCancel();
                } else if (action.equalsIgnoreCase("download_batch_failed")) {
                    final int lastItemId = intent.getIntExtra("batch_failed_at_media_id", -1);
                    String errorStatus = intent.getStringExtra("batch_failed_with_status");
                    // The status passed on is the ordinal of PRDownloader's status for the failed
                    // id, so subclasses get a number rather than the enum.
                    this.onError(errorStatus, lastItemId, PRDownloader.getStatus(lastItemId).ordinal());
                } else if (action.equalsIgnoreCase("download_item_progression")) {
                    int completedMediaId = intent.getIntExtra("download_completed_media_id", -1);
                    int missingMediaCount = intent.getIntExtra("missing_media_count", 0);
                    int completedMediaCount = intent.getIntExtra("download_completed_media_count", 0);
                    // The completed count goes in as currentCount and the missing count as
                    // numOfMediaInQueue.
                    this.onProgress(completedMediaId, completedMediaCount, missingMediaCount);
                } else if (action.equalsIgnoreCase("download_item_in_queue")) {
                    String errorMessage = "A preload item is already in queue, Please try again later.";
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public abstract void onComplete(int lastItemId);

    public abstract void onCancel();

    public abstract void onError(String error, int failedItemId, int status);

    public abstract void onProgress(int itemId, int currentCount, int numOfMediaInQueue);


    /**
     * Subscribes to the five batch actions that onReceive handles.
     */
    public void registerForCallBacks(Context context) {
        if (!this.isRegistered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("download_batch_canceled");
            intentFilter.addAction("download_item_progression");
            intentFilter.addAction("download_batch_complete");
            intentFilter.addAction("download_batch_failed");
            intentFilter.addAction("download_item_in_queue");
            context.registerReceiver(this, intentFilter);
            this.isRegistered = true;
        }
    }

    public void unregisterToCallbacks(Context context) {
        if (this.isRegistered) {
            context.unregisterReceiver(this);
            this.isRegistered = false;
        }
    }
}
