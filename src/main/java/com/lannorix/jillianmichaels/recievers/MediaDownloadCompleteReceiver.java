/*
 * Listens to one PRDownloader download, identified by the id given at construction. On success it
 * sets resident on the first Media matching that id, on the background worker, and then broadcasts
 * completion. On failure it maps the error to a user-facing message, clears resident in the
 * background and broadcasts the failure with that message. Each broadcast carries the id as
 * download_id.
 */
package com.lannorix.jillianmichaels.recievers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;

import java.util.Collections;

public class MediaDownloadCompleteReceiver implements OnDownloadListener {

    public static final String ACTION_DOWNLOAD_ITEM_COMPLETE = "download_item_complete";
    public static final String ACTION_DOWNLOAD_ITEM_FAILED = "download_item_failed";
    private static final String TAG = "MediaDownloadCompleteReceiver";
    /**
     * Held until the first status broadcast and then cleared.
     */
    private Context context;
    /**
     * Matched against the androidDownloadId column of Media. Both handlers touch the database only
     * when it is not negative.
     */
    private int androidDownloadId;

    /**
     * Leaves context null and the id at 0.
     */
    public MediaDownloadCompleteReceiver() {
    }

    public MediaDownloadCompleteReceiver(final Context context, final int androidDownloadId) {
        super();
        this.context = context;
        this.androidDownloadId = androidDownloadId;
    }

    private void sendDownloadStatusBroadcast(final String actionIntent, final String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(actionIntent);
        intent.putExtra("download_id", androidDownloadId);
        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("batch_failed_with_status", errorMessage);
        }
        context.sendBroadcast(intent);

        // Clearing the context after the send drops this listener's hold on it, so one instance
        // sends only one broadcast.
        context = null;
    }

    @Override
    public void onDownloadComplete() {
        Log.d(TAG, "Download Completed for file: " + androidDownloadId);
        // The lookup and update run on the background worker's queue, and the completion broadcast
        // is sent from there after resident is set.
        BackgroundWorkerThread.getBackgroundWorker().postTask(BackgroundWorkerThread.BackgroundTaskType.MEDIA_DOWNLOAD_COMPLETE_MARK_IN_DB, () -> {
            if (androidDownloadId > -1) {
                Media media = DBSearchUtils.GetFirstObjectForTerms(Media.class,
                        Collections.singletonList(new DBSearchUtils.DBSearchItem("androidDownloadId",
                                Integer.valueOf(androidDownloadId))));
                if (media != null) {
                    media.setResident(true);
                    Log.d(TAG, "Downloaded media: + " + media.fileName());
                }
                // Sent even when no Media matched, as long as the id is not negative.
                sendDownloadStatusBroadcast(ACTION_DOWNLOAD_ITEM_COMPLETE, null);
            }
        });
    }

    @Override
    public void onError(com.downloader.Error error) {
        Log.d(TAG, "Download Failed for file: " + androidDownloadId);
        String errorStatus = "Unknown error occurred, please try again.";
        // A connection error takes precedence over a server error, and any other kind keeps the
        // generic message.
        if (error.isConnectionError()) {
            errorStatus = "Network connectivity error, please check your connection & try again.";
        } else if (error.isServerError()) {
            errorStatus = "Server error, please try again later.";
        }
        final String errorMessage = errorStatus;
        BackgroundWorkerThread.getBackgroundWorker().postTask(BackgroundWorkerThread.BackgroundTaskType.MEDIA_DOWNLOAD_COMPLETE_MARK_IN_DB, () -> {
            if (androidDownloadId > -1) {
                Media media = DBSearchUtils.GetFirstObjectForTerms(Media.class,
                        Collections.singletonList(new DBSearchUtils.DBSearchItem("androidDownloadId",
                                Integer.valueOf(androidDownloadId))));
                if (media != null) {
                    media.setResident(false);
                    Log.d(TAG, "Failed media: + " + media.fileName());
                }
            }
        });
        // Unlike the completion path, the failure broadcast goes out right away on the calling
        // thread, so it can arrive before resident is cleared.
        sendDownloadStatusBroadcast(ACTION_DOWNLOAD_ITEM_FAILED, errorMessage);
    }
}
