/*
 * Downloads media files for a list of ids through PRDownloader inside a started service, and
 * reports progress, completion, failure and cancellation as broadcasts tagged with a per-request
 * UUID. Static helpers wrap each request in an explicit intent. onStartCommand sets the cancel
 * flag and foreground state on the main thread, then queues the intent on one handler thread, so
 * onHandleIntent processes requests one at a time. downloadMedia starts one download per requested
 * id. Per-item results come back through downloadItemStatusReceiver, which fills the shared
 * completed list until sendBroadcastIfBatchCompleted finds every requested id done.
 * existingAction, uuid and the shared lists tie a running batch to later cancel or submit
 * requests.
 */
package com.lannorix.jillianmichaels.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;
import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.recievers.MediaDownloadCompleteReceiver;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xdroid.toaster.Toaster;

/**
 * Class intended to download/manage all media files using Downloader Library
 *
 * Action Type and their scope
 * <p>
 * SUBMIT_DOWNLOAD - will cancel previously existing downloads and submit new one only if there is
 * no preload is in progress.
 * <p>
 * SUBMIT_PRELOAD_DOWNLOAD - will cancel previously existing downloads and submit new one. Other
 * submits made while it is in progress are told to wait.
 * <p>
 * CANCEL_DOWNLOAD - will cancel all previous actions except preload
 * <p>
 * CANCEL_ALL_DOWNLOAD - will cancel all pending downloads
 */
public class LoloDownloadManagerService extends Service {
    private static final String TAG = LoloDownloadManagerService.class.getSimpleName();
    private static final int DLBlkSize = 500;
    /**
     * Private actions the static helpers set on intents for this service; onHandleIntent compares
     * them ignoring case.
     */
    private static final String ACTION_SUBMIT_DOWNLOAD = "submit_download";
    private static final String ACTION_CANCEL_DOWNLOAD = "cancel_download";
    private static final String ACTION_CANCEL_ALL_DOWNLOAD = "cancel_all_download";
    private static final String ACTION_SUBMIT_PRELOAD_DOWNLOAD = "submit_preload_download";
    private static final String ACTION_SUBMIT_STATIC_DOWNLOAD = "submit_static_download";
    private static final String ACTION_DOWNLOAD_BATCH_STARTED = "download_batch_started";
    private static final String EXTRA_MISSING_MEDIA_ID_LIST = "missing_media_id_list";
    private static final String EXTRA_MISSING_DVD_URL = "missing_dvd_url";

    /**
     * Public broadcast actions and extras for clients. Batch broadcasts carry EXTRA_REQUEST_UUID
     * so a client can match them to the id a download helper returned; the MB progress broadcast
     * does not carry it.
     */
    public static final String ACTION_DOWNLOAD_BATCH_COMPLETE = "download_batch_complete";
    public static final String ACTION_PRELOAD_ITEM_IN_QUEUE = "download_item_in_queue";
    public static final String ACTION_DOWNLOAD_ITEM_PROGRESSION = "download_item_progression";
    /**
     * Received here rather than sent: DownloadQueueUpdateReceiver reads EXTRA_TOTAL_WORKOUT_COUNT
     * from broadcasts with this action.
     */
    public static final String ACTION_TOTAL_WORKOUT_COUNT_UPDATE = "action_total_workout_count";
    public static final String ACTION_FILE_DOWNLOAD_PROGRESS_IN_MB = "file_download_in_progress";
    public static final String ACTION_DOWNLOAD_BATCH_FAILED = "download_batch_failed";
    public static final String ACTION_DOWNLOAD_BATCH_CANCELED = "download_batch_canceled";
    public static final String EXTRA_MISSING_MEDIA_COUNT = "missing_media_count";
    public static final String EXTRA_REQUEST_UUID = "request_uuid";
    public static final String EXTRA_DOWNLOAD_COMPLETED_MEDIA_COUNT = "download_completed_media_count";
    public static final String EXTRA_DOWNLOADED_MEDIA_ID = "download_completed_media_id";
    public static final String EXTRA_BATCH_FAILED_AT_MEDIA_ID = "batch_failed_at_media_id";
    public static final String EXTRA_BATCH_FAILED_WITH_STATUS = "batch_failed_with_status";
    public static final String EXTRA_DOWNLOAD_ID = "download_id";
    public static final String EXTRA_TOTAL_WORKOUT_COUNT = "extra_total_workout_count";
    public static final String EXTRA_FILE_DOWNLOAD_SIZE_IN_MB = "extra_size_in_mb";
    public static final String EXTRA_FILE_DOWNLOAD_PROGRESS_IN_MB = "extra_download_progress_in_mb";

    /**
     * Bound to the service's own HandlerThread; onStartCommand posts every non-null start intent
     * to it.
     */
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * Set on the main thread by onStartCommand when a cancel arrives. downloadMedia checks it
     * between items, so a loop already running on the handler thread stops early.
     */
    private boolean cancelHandleIntentThread;
    /**
     * Maps each id handed to PRDownloader to its Media; downloadMedia fills it and
     * downloadItemStatusReceiver reads it. The key is the media id itself, because downloadMedia
     * uses the same number as the download id.
     */
    private Map<Integer, Media> androidDownloadIdAndMediaIdMap;
    /**
     * Ids counted as done in the current batch, either already resident or reported complete;
     * compared with missingMediaIdList to detect the end of the batch.
     */
    private ArrayList<Integer> completedMediaIDDownloadList;
    /**
     * Ids requested by the current submit, taken from its intent; null until the first submit and
     * emptied by removePendingDownloadInQueue.
     */
    private List<Integer> missingMediaIdList;
    /**
     * Request id of the batch the service currently owns; batch broadcasts are skipped while it is
     * empty.
     */
    private String uuid;
    /**
     * Action of the batch in progress. A preload value here makes later submits wait; completion,
     * failure and cancellation reset it to null.
     */
    private String existingAction = null;
    /**
     * Last whole-MB value reported for a stream download, so the notification and broadcast update
     * only when that count changes.
     */
    private int currentProgress;
    /**
     * Two-thread pool created on a download or preload submit. Notification updates and MB
     * progress work run on it, and updateNotification does nothing while it is null.
     */
    private ExecutorService executorService;
    /**
     * Present only after a preload submit. It holds the workout position and total shown in the
     * notification title, and notifications are posted only while it exists.
     */
    private DownloadQueueUpdateReceiver downloadQueueUpdateReceiver;

    public static final String DOWNLOAD_CHANNEL_ID = "com.downloaderDownload_Channel";
    public static final int DOWNLOAD_NOTIFICATION_KEY = 11021;
    /**
     * Static; set by initNotificationChannel before a notification is built and cleared by
     * stopAndDispose.
     */
    private static String channelId;

    /**
     * A broadcast receiver to send broadcast about download status
     */
    private final BroadcastReceiver downloadItemStatusReceiver = new BroadcastReceiver() {
        // Handles per-item results sent with actions download_item_complete and
        // download_item_failed and an id in EXTRA_DOWNLOAD_ID. Ids of zero or less, including the
        // -1 default for a missing extra, are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            int downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1);
            String action = intent.getAction();
            if (action != null && downloadId > 0) {
                if (action.equalsIgnoreCase("download_item_complete")) {
                    // A mapped id records the Media's id. DVD downloads are never put in the map,
                    // so during a preload the raw download id is recorded for them instead.
                    Media mediaItem = getMediaObjectForAndroidDownloadId(downloadId);
                    if (mediaItem != null && missingMediaIdList != null && completedMediaIDDownloadList != null) {
                        int id = mediaItem.id;
                        completedMediaIDDownloadList.add(id);
                        // Only one broadcast goes out per item: progress is sent only when the
                        // batch is not yet complete.
                        if (!sendBroadcastIfBatchCompleted(id)) {
                            sendProgressiveBroadcast(id);
                        }
                    } else if (existingAction != null && existingAction.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD)
                            && completedMediaIDDownloadList != null) {
                        completedMediaIDDownloadList.add(downloadId);
                        if (!sendBroadcastIfBatchCompleted(downloadId)) {
                            sendProgressiveBroadcast(downloadId);
                        }
                    }
                } else if (action.equalsIgnoreCase("download_item_failed")) {
                    String status = intent.getStringExtra(EXTRA_BATCH_FAILED_WITH_STATUS);
                    if (TextUtils.isEmpty(status)) {
                        status = "Unknown error occurred, please try again later.";
                    }
                    // The failure is reported against the media id, or against the raw id for an
                    // unmapped preload item such as the DVD stream.
                    Media mediaItem = getMediaObjectForAndroidDownloadId(downloadId);
                    if (mediaItem != null) {
                        int id = mediaItem.id;
                        sendBroadcastOnDownloadBatchFailed(id, status);
                    } else if (existingAction != null && existingAction.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD)) {
                        sendBroadcastOnDownloadBatchFailed(downloadId, status);
                    }

                    // One failed item ends the whole batch: every PRDownloader download is
                    // canceled and the lists are emptied. The receiver then removes itself so
                    // later results are not counted; if it was already removed, the
                    // IllegalArgumentException is caught.
                    removePendingDownloadInQueue();
                    try {
                        unregisterReceiver(downloadItemStatusReceiver);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // receiver was not registered
                    }
                }
            }
        }
    };

    /**
     * Cancel all pending downloads, including a preload
     *
     * @param context
     */
    public static void cancelAllDownloadAction(Context context) {
        // A null context sends nothing. The service flags a running loop in onStartCommand before
        // the handler thread sees this intent.
        if (context != null) {
            context.startService(getIntentForDownloadAction(ACTION_CANCEL_ALL_DOWNLOAD, context));
        }
    }

    /**
     * Cancel download for same tag excluding tag "ACTION_SUBMIT_PRELOAD_DOWNLOAD"
     *
     * @param context
     */
    public static void cancelDownloadAction(Context context) {
        // The service ignores this when no action is recorded or when the recorded action is a
        // preload.
        if (context != null) {
            context.startService(getIntentForDownloadAction(ACTION_CANCEL_DOWNLOAD, context));
        }
    }

    /**
     * Downloads files and returns a request_uuid tag to identify the request.
     *
     * @param preloadInfo object with all data
     * @param context     app context
     * @return request uuid
     */
    public static String downloadMediaAction(PreDownloadManager.PreloadInfo preloadInfo, Context context) {
        // A null preloadInfo sends nothing and returns null; an empty missing list is still sent
        // to the service.
        String requestUUID = null;
        if (preloadInfo != null) {
            requestUUID = UUID.randomUUID().toString();
            Intent downloadIntent = getIntentForDownloadAction(ACTION_SUBMIT_PRELOAD_DOWNLOAD, context);
            downloadIntent.putIntegerArrayListExtra(EXTRA_MISSING_MEDIA_ID_LIST, preloadInfo.missingMediaList);
            downloadIntent.putExtra(EXTRA_REQUEST_UUID, requestUUID);

            // The DVD URL is attached only for streaming preloads; downloadMedia uses it for ids
            // that have no Media row.
            if (preloadInfo.isStreaming && !TextUtils.isEmpty(preloadInfo.downloadUrlForDVD)) {
                downloadIntent.putExtra(EXTRA_MISSING_DVD_URL, preloadInfo.downloadUrlForDVD);
            }
            context.startService(downloadIntent);
        }
        return requestUUID;
    }

    public enum DataSetting {
        ALLOW_ALL,
        RESTRICT_VIDEO,
        RESTRICT_ALL
    }

    /**
     * Downloads files and returns a request_uuid tag to identify the request.
     *
     * @param missingMediaList
     * @param context
     * @return request_uuid which can be used to identify the download request
     */
    public static String downloadMediaAction(ArrayList<Integer> missingMediaList, Context context) {
        // Returns null and sends nothing for a null context or a null or empty list; otherwise the
        // returned UUID is the one the service echoes in its batch broadcasts.
        String requestUUID = null;
        if (context != null && missingMediaList != null && missingMediaList.size() > 0) {
            requestUUID = UUID.randomUUID().toString();
            Intent downloadIntent = getIntentForDownloadAction(ACTION_SUBMIT_DOWNLOAD, context);
            downloadIntent.putIntegerArrayListExtra(EXTRA_MISSING_MEDIA_ID_LIST, missingMediaList);
            downloadIntent.putExtra(EXTRA_REQUEST_UUID, requestUUID);
            context.startService(downloadIntent);
        }
        return requestUUID;
    }

    /**
     * Downloads static model media
     *
     * @param arrayList
     * @param context
     * @return
     */
    public static String downloadStaticMediaAction(ArrayList<Integer> arrayList, Context context) {
        // Static submits take the same onHandleIntent path, but onStartCommand neither goes
        // foreground nor creates the executor for them.
        String requestUUID = null;
        if (context != null && arrayList != null && arrayList.size() > 0) {
            requestUUID = UUID.randomUUID().toString();
            Intent downloadIntent = getIntentForDownloadAction(ACTION_SUBMIT_STATIC_DOWNLOAD, context);
            downloadIntent.putIntegerArrayListExtra(EXTRA_MISSING_MEDIA_ID_LIST, arrayList);
            downloadIntent.putExtra(EXTRA_REQUEST_UUID, requestUUID);
            context.startService(downloadIntent);
        }
        return requestUUID;
    }

    /**
     * Create download notification instance
     *
     * @return
     */
    private Notification createNotification() {
        // On Android O and later the channel must exist before the notification is posted, and
        // initNotificationChannel also sets the channelId the builder reads.
        initNotificationChannel();
        return generateNotificationObj();
    }

    /**
     * Saves the stream as "<id>-stream.mp4" in the .Videos external files folder; the "-stream"
     * part is what makes downloadFile report MB progress for it. If the storage check fails, only
     * a toast is shown and nothing starts.
     */
    private void downloadDVD(String dvdMediaUrl, int androidDownloadID) {
        if (Media.verifyMediaDirs(getApplicationContext())) {
            String fileName = androidDownloadID + "-stream.mp4";
            File externalFilesDir = getExternalFilesDir(".Videos");
            downloadFile(Uri.parse(dvdMediaUrl), fileName, externalFilesDir, androidDownloadID);
        } else {
            Toaster.toastLong("Please mount your storage.");
        }
    }

    /**
     * Starts one PRDownloader request, or fails the whole batch when the target folder has 200 MB
     * or less free.
     */
    private void downloadFile(Uri mediaDownloadURL, String fileName, File externalFilesPath, int androidDownloadID) {
        // Do not download if less than 200 mb are available
        if (UtillFunctions.getAvailableSpaceInMB(externalFilesPath) <= 200) {
            // Emptying missingMediaIdList here also ends the loop in downloadMedia, whose
            // condition rereads the list size.
            removePendingDownloadInQueue();
            sendBroadcastOnDownloadBatchFailed(androidDownloadID, "Not enough memory available for downloading media files.");
            try {
                unregisterReceiver(downloadItemStatusReceiver);
            } catch (IllegalArgumentException illegalArgumentException) {
                // receiver was not registered
            }
            return;
        }

        // The file is written to the given folder under the given name, and the progress listener
        // is attached before the request starts.
        DownloadRequest downloadRequest = PRDownloader.download(mediaDownloadURL.toString(), externalFilesPath.getAbsolutePath(), fileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(final Progress progress) {
                        // Only DVD streams report their progress in MB
                        if (executorService != null && fileName.contains("-stream")) {
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    int currentByteProgressInMB = 0;
                                    int currentByteSizeInMB = 0;

                                    if (progress != null) {
                                        // Dividing by 1,000,000 gives whole decimal megabytes,
                                        // truncated: 2,499,999 bytes counts as 2.
                                        currentByteProgressInMB = (int) (progress.currentBytes / 1000000);
                                    }
                                    if (progress != null) {
                                        currentByteSizeInMB = (int) (progress.totalBytes / 1000000);
                                    }

                                    // Work is done only when the whole-MB value changes, e.g. from
                                    // 3 to 4, so callbacks within the same megabyte cause one
                                    // update. Once the count stops changing and equals the total,
                                    // the done text is shown and completion is checked.
                                    if (currentProgress != currentByteProgressInMB) {
                                        currentProgress = currentByteProgressInMB;
                                        updateNotification(currentByteProgressInMB + "/" + currentByteSizeInMB, currentByteProgressInMB, currentByteSizeInMB, null);
                                        sendBroadcastDVDDownloadProgress(currentByteProgressInMB, currentByteSizeInMB);
                                    } else if (currentByteProgressInMB == currentByteSizeInMB) {
                                        updateNotification(getString(R.string.done_btn_title), currentByteProgressInMB, currentByteSizeInMB, null);
                                        // The stream id enters the completed list only through the
                                        // status receiver, so this call ends the batch only if
                                        // that has already happened.
                                        sendBroadcastIfBatchCompleted(androidDownloadID);
                                    }
                                }
                            });
                        }
                    }
                });

        // MediaDownloadCompleteReceiver is passed as the request's listener and is built with the
        // same id.
        downloadRequest.start(new MediaDownloadCompleteReceiver(getApplicationContext(), androidDownloadID));
        // The PRDownloader id is set to the media id, the same number
        // getStatusForAndroidDownloadId queries.
        downloadRequest.setDownloadId(androidDownloadID);
    }

    /**
     * Walks missingMediaIdList on the handler thread, treating each entry both as a Media row id
     * and as the download id.
     */
    private void downloadMedia(String dvdMediaUrl) {
        int missingMediaCount = missingMediaIdList.size();
        Log.w(TAG, "No of new downloads requested are: " + missingMediaCount);
        Media mediaObject;
        if (Media.verifyMediaDirs(getApplicationContext())) {
            // The null check and the size are reread on each pass because a failed space check or
            // a cancel can empty the list meanwhile.
            for (int i = 0; missingMediaIdList != null && i < missingMediaIdList.size(); i++) {
                int androidDownloadID = missingMediaIdList.get(i);
                // An id with no Media row is taken as the DVD stream, but only when a DVD URL came
                // with the request.
                mediaObject = DBSearchUtils.GetObjectWithID(Media.class, androidDownloadID);

                // media already on the device counts as completed,
                // otherwise its download starts.
                if (mediaObject != null) {
                    // Example: for ids [4,7] with 4 resident, 4 is added to the completed list and
                    // a progress broadcast reports 1 of 2 before 7 is downloaded.
                    if (mediaObject.isResident()) {
                        completedMediaIDDownloadList.add(androidDownloadID);
                        if (!sendBroadcastIfBatchCompleted(androidDownloadID)) {
                            sendProgressiveBroadcast(androidDownloadID);
                        }
                    } else {
                        final Uri mediaDownloadURL = mediaObject.getMediaDownloadURL();
                        final String fileName = mediaObject.fileName();

                        final String folderName = mediaObject.mediaFolderName();

                        // Media without a folder name or URL is skipped and is not counted as
                        // completed.
                        if (folderName != null && mediaDownloadURL != null) {
                            // Checked both before and after starting the download, so a cancel
                            // that arrives meanwhile stops the loop without recording the item.
                            if (cancelHandleIntentThread) {
                                return;
                            }

                            // Download the files in the predefined external path
                            File externalFilesPath = getExternalFilesDir(folderName);
                            downloadFile(mediaDownloadURL, fileName, externalFilesPath, androidDownloadID);

                            if (cancelHandleIntentThread) {
                                return;
                            }

                            // The map entry lets the status receiver translate the id back to this
                            // Media; it is added only after the request has started.
                            if (androidDownloadID > 0) {
                                androidDownloadIdAndMediaIdMap.put(androidDownloadID, mediaObject);
                                mediaObject.setAndroidDownloadId(androidDownloadID);
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(dvdMediaUrl)) {
                    // download dvd if any
                    downloadDVD(dvdMediaUrl, androidDownloadID);
                }

                // cancel request if cancel action is received
                if (cancelHandleIntentThread) {
                    return;
                }
            }
        } else {
            Toaster.toastLong("Please mount your storage.");
        }
    }

    /**
     * Return a media object matching the downloadID argument
     *
     * @param androidDownloadId
     * @return Media
     */
    private Media getMediaObjectForAndroidDownloadId(int androidDownloadId) {
        // Returns null when the id was not submitted through downloadMedia or the map has since
        // been cleared.
        return androidDownloadIdAndMediaIdMap.get(androidDownloadId);
    }

    /**
     * Passes the id straight to PRDownloader, which knows it because downloadFile set it as the
     * request's download id.
     */
    public static Status getStatusForAndroidDownloadId(Context context, int androidDownloadId) {
        return PRDownloader.getStatus(androidDownloadId);
    }

    /**
     * Set the channel id and create the download notification channel on Android O and above.
     */
    private void initNotificationChannel() {
        // Low importance keeps the notification from making sound; the channel's name is the same
        // string as its id.
        channelId = DOWNLOAD_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * True from a preload submit until its batch completes, fails or is canceled and
     * existingAction is cleared.
     */
    private boolean isPreloadDownloadInProgress() {
        return !TextUtils.isEmpty(existingAction) && existingAction.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD);
    }

    /**
     * Registers at most one DownloadQueueUpdateReceiver, not exported, so only broadcasts from
     * this app update the counts.
     */
    private void registerDownloadQueueUpdateReceiver() {
        if (downloadQueueUpdateReceiver == null) {
            downloadQueueUpdateReceiver = new DownloadQueueUpdateReceiver();
            IntentFilter counterIntentFilter = new IntentFilter();
            counterIntentFilter.addAction(ACTION_TOTAL_WORKOUT_COUNT_UPDATE);
            ContextCompat.registerReceiver(this, downloadQueueUpdateReceiver, counterIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Cancels every PRDownloader download through cancelAll and empties the shared map and lists
     * in place, so a list taken from an earlier intent is emptied too.
     */
    private void removePendingDownloadInQueue() {
        Log.w(TAG, "Removing submitted downloads: " + androidDownloadIdAndMediaIdMap.size());

        PRDownloader.cancelAll();
        if (androidDownloadIdAndMediaIdMap != null && !androidDownloadIdAndMediaIdMap.isEmpty()) {
            androidDownloadIdAndMediaIdMap.clear();
        }

        if (completedMediaIDDownloadList != null) {
            completedMediaIDDownloadList.clear();
        }

        if (missingMediaIdList != null) {
            missingMediaIdList.clear();
        }
    }

    /**
     * This MB progress broadcast carries no request UUID.
     */
    private void sendBroadcastDVDDownloadProgress(int currentByteProgressInMB, int currentByteSizeInMB) {
        Intent progressIntent = new Intent();
        progressIntent.setAction(ACTION_FILE_DOWNLOAD_PROGRESS_IN_MB);
        progressIntent.putExtra(EXTRA_FILE_DOWNLOAD_PROGRESS_IN_MB, currentByteProgressInMB);
        progressIntent.putExtra(EXTRA_FILE_DOWNLOAD_SIZE_IN_MB, currentByteSizeInMB);
        sendBroadcast(progressIntent);
    }

    /**
     * Sends complete batch broadcast if media file download is complete
     *
     * @param mediaId downloaded media object mediaId
     */
    private boolean sendBroadcastIfBatchCompleted(final int mediaId) {
        boolean batchCompleted = false;
        // The batch ends when every requested id is in the completed list. Example: missing [4,7]
        // and completed [4] give false; after 7 is added they give true. An empty missing list
        // counts as complete.
        if (!TextUtils.isEmpty(uuid) && completedMediaIDDownloadList.containsAll(missingMediaIdList)) {
            Intent batchCompleteIntent = new Intent();
            batchCompleteIntent.setAction(ACTION_DOWNLOAD_BATCH_COMPLETE);
            batchCompleteIntent.putExtra(EXTRA_REQUEST_UUID, uuid);
            batchCompleteIntent.putExtra(EXTRA_DOWNLOADED_MEDIA_ID, mediaId);
            sendBroadcast(batchCompleteIntent);
            // The counters go back to 1 when the last workout is reached; otherwise the position
            // moves on to the next workout.
            if (downloadQueueUpdateReceiver != null) {
                downloadQueueUpdateReceiver.resetCountIfDownloadFinished();
                downloadQueueUpdateReceiver.updateCurrentProgressCount();
            }

            // The foreground state is dropped only after the done notification is posted, through
            // the listener on the main thread.
            updateNotification(getString(R.string.done_btn_title), 100, 100, new OnNotificationUpdateListener() {
                @Override
                public void onNotificationUpdated() {
                    stopAndDispose();
                }
            });

            try {
                unregisterReceiver(downloadItemStatusReceiver);
            } catch (IllegalArgumentException illegalArgumentException) {
                // receiver was not registered
            }
            // Clearing the action ends the preload lock, so the next submit is processed instead
            // of being told to wait.
            existingAction = null;
            batchCompleted = true;
        }
        return batchCompleted;
    }

    /**
     * Sent only while a request id is set; it drops the foreground state right away and steps the
     * workout position back by one, never below 1.
     */
    private void sendBroadcastOnDownloadBatchCanceled() {
        if (!TextUtils.isEmpty(uuid)) {
            Intent batchCanceledIntent = new Intent();
            batchCanceledIntent.setAction(ACTION_DOWNLOAD_BATCH_CANCELED);
            batchCanceledIntent.putExtra(EXTRA_REQUEST_UUID, uuid);
            sendBroadcast(batchCanceledIntent);
            existingAction = null;
            stopAndDispose();

            if (downloadQueueUpdateReceiver != null) {
                downloadQueueUpdateReceiver.decreaseCurrentCount();
            }
        }
    }

    /**
     * The counters advance as for a completed batch, so in a preload queue the next workout is
     * shown as the current one.
     */
    private void sendBroadcastOnDownloadBatchFailed(int androidDownloadId, String status) {
        if (!TextUtils.isEmpty(uuid)) {
            if (downloadQueueUpdateReceiver != null) {
                downloadQueueUpdateReceiver.resetCountIfDownloadFinished();
                downloadQueueUpdateReceiver.updateCurrentProgressCount();
            }

            // A progress of -1 leaves the error notification without a progress bar.
            updateNotification(getString(R.string.error_downloading), -1, -1, new OnNotificationUpdateListener() {
                @Override
                public void onNotificationUpdated() {
                    stopAndDispose();
                }
            });

            Intent batchFailedIntent = new Intent();
            batchFailedIntent.setAction(ACTION_DOWNLOAD_BATCH_FAILED);
            batchFailedIntent.putExtra(EXTRA_BATCH_FAILED_AT_MEDIA_ID, androidDownloadId);
            batchFailedIntent.putExtra(EXTRA_BATCH_FAILED_WITH_STATUS, status);
            batchFailedIntent.putExtra(EXTRA_REQUEST_UUID, uuid);
            sendBroadcast(batchFailedIntent);
            try {
                unregisterReceiver(downloadItemStatusReceiver);
            } catch (Exception e) {
                // This call catches any exception, not only IllegalArgumentException.
                e.printStackTrace();
            }
            existingAction = null;
        }
    }

    /**
     * Send broadcast to client to wait for current downloads to finish
     */
    private void sendBroadcastToWaitForPreloadToFinish() {
        // Uses the uuid field, which at this point still holds the running preload's request id,
        // because onHandleIntent replaces it only when a submit is accepted.
        if (!TextUtils.isEmpty(uuid)) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PRELOAD_ITEM_IN_QUEUE);
            broadcastIntent.putExtra(EXTRA_REQUEST_UUID, uuid);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Send download in progress broadcast
     *
     * @param mediaId mediaId of the previously complete download mediaId
     */
    private void sendProgressiveBroadcast(int mediaId) {
        // The notification text is completed over requested, e.g. "3/5", with the bar at 3 of 5.
        if (!TextUtils.isEmpty(uuid)) {
            Intent progressBroadcastIntent = new Intent();
            progressBroadcastIntent.setAction(ACTION_DOWNLOAD_ITEM_PROGRESSION);
            progressBroadcastIntent.putExtra(EXTRA_DOWNLOADED_MEDIA_ID, mediaId);
            progressBroadcastIntent.putExtra(EXTRA_MISSING_MEDIA_COUNT, missingMediaIdList.size());
            progressBroadcastIntent.putExtra(EXTRA_DOWNLOAD_COMPLETED_MEDIA_COUNT, completedMediaIDDownloadList.size());
            progressBroadcastIntent.putExtra(EXTRA_REQUEST_UUID, uuid);
            updateNotification(getCurrentProgressText(), completedMediaIDDownloadList.size(), missingMediaIdList.size(), null);
            sendBroadcast(progressBroadcastIntent);
        }
    }

    /**
     * Stop foreground service, set channel type to null
     */
    private void stopAndDispose() {
        // Passing false keeps the last notification on screen; the next createNotification sets
        // channelId again.
        stopForeground(false);
        channelId = null;
    }

    private void unregisterDownloadQueueUpdateReceiver() {
        if (downloadQueueUpdateReceiver != null) {
            unregisterReceiver(downloadQueueUpdateReceiver);
            downloadQueueUpdateReceiver = null;
        }
    }

    /**
     * Builds and posts the notification on the executor, then runs the listener on the main
     * thread. With a null executor nothing runs, the listener included; without the queue receiver
     * only the listener runs.
     */
    private void updateNotification(final String content, final int progress, final int max, final OnNotificationUpdateListener listener) {
        if (executorService != null) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (downloadQueueUpdateReceiver != null) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The title shows the workout position and total from the queue receiver;
                        // the body shows the content text.
                        notificationManager.notify(DOWNLOAD_NOTIFICATION_KEY, generateNotificationObj(getString(R.string.downloading_workout_with_count, downloadQueueUpdateReceiver.currentDownloadingPosition, downloadQueueUpdateReceiver.totalNumOfDownloadsSubmitted), content, progress, max));
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNotificationUpdated();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs on the handler thread, one intent at a time in the order onStartCommand posted them;
     * submits need a non-empty request UUID.
     */
    private void onHandleIntent(@Nullable Intent intent) {
        String action = intent.getAction();
        String requestUUID = intent.getStringExtra(EXTRA_REQUEST_UUID);
        if (!TextUtils.isEmpty(action)) {
            if (!TextUtils.isEmpty(requestUUID) &&
                    (action.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD)
                            || action.equalsIgnoreCase(ACTION_SUBMIT_DOWNLOAD)
                            || action.equalsIgnoreCase(ACTION_SUBMIT_STATIC_DOWNLOAD))) {

                // While a preload runs, every new submit, another preload included, gets only the
                // wait broadcast and is otherwise dropped.
                if (isPreloadDownloadInProgress()) {
                    sendBroadcastToWaitForPreloadToFinish();
                } else {

                    // Recorded first, so isPreloadDownloadInProgress reflects the new batch from
                    // here on.
                    existingAction = action;

                    // The previous batch is canceled before the new uuid and list take over, so
                    // its leftover results are not counted in the new batch.
                    removePendingDownloadInQueue();
                    try {
                        unregisterReceiver(downloadItemStatusReceiver);
                    } catch (IllegalArgumentException illegalStateException) {
                    }

                    uuid = requestUUID;

                    missingMediaIdList = intent.getIntegerArrayListExtra(EXTRA_MISSING_MEDIA_ID_LIST);
                    String downloadDvdURL = intent.getStringExtra(EXTRA_MISSING_DVD_URL);

                    // Start downloading only if there are items to download
                    if (missingMediaIdList != null && missingMediaIdList.size() > 0) {
                        // Cleared so a flag from an earlier cancel does not stop this loop. The
                        // status receiver must be registered before downloadMedia starts downloads
                        // that report back to it.
                        cancelHandleIntentThread = false;
                        IntentFilter counterIntentFilter = new IntentFilter();
                        counterIntentFilter.addAction("download_item_complete");
                        counterIntentFilter.addAction("download_item_failed");
                        ContextCompat.registerReceiver(this, downloadItemStatusReceiver, counterIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

                        // Only preloads track the workout position shown in the notification
                        // title.
                        if (action.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD)) {
                            registerDownloadQueueUpdateReceiver();
                        }

                        downloadMedia(downloadDvdURL);
                    }
                }
            } else if ((action.equalsIgnoreCase(ACTION_CANCEL_DOWNLOAD) || action.equalsIgnoreCase(ACTION_CANCEL_ALL_DOWNLOAD))
                    && (action.equalsIgnoreCase(ACTION_CANCEL_ALL_DOWNLOAD)
                    || (!TextUtils.isEmpty(existingAction) && action.equalsIgnoreCase(ACTION_CANCEL_DOWNLOAD) && !existingAction.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD)))) {
                // Reached for cancel-all in every case; a plain cancel gets here only when a
                // non-preload batch is recorded.
                try {
                    unregisterReceiver(downloadItemStatusReceiver);
                } catch (IllegalArgumentException illegalStateException) {
                } finally {
                    // Inside finally, so the teardown runs even if unregisterReceiver throws
                    // something other than IllegalArgumentException. The cancel broadcast then
                    // clears existingAction again when a uuid is set.
                    existingAction = action;
                    removePendingDownloadInQueue();
                    sendBroadcastOnDownloadBatchCanceled();
                    // Reset so this cancel does not stop the loop of the next submit.
                    cancelHandleIntentThread = false;
                }
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per service instance; missingMediaIdList stays null until the first submit.
        androidDownloadIdAndMediaIdMap = new HashMap<>();
        completedMediaIDDownloadList = new ArrayList<>();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the handler thread. shutdown lets already queued notification
        // tasks finish but accepts no new ones.
        mServiceLooper.quit();
        unregisterDownloadQueueUpdateReceiver();

        if (executorService != null) {
            executorService.shutdown();
        }
        executorService = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {

            // For each start request, send a message with the intent and the
            // start ID to the handler thread
            Message msg = mServiceHandler.obtainMessage();
            // The intent is queued first. The checks below run on the main thread immediately, so
            // a cancel flag can reach a loop that is still running on the handler thread.
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);

            String action = intent.getAction();

            // Flag the running request to stop on CANCEL_DOWNLOAD (unless a preload is running)
            // or on CANCEL_ALL_DOWNLOAD. Otherwise new downloads run in the foreground.
            if ((!TextUtils.isEmpty(existingAction) && !existingAction.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD)
                    && (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(ACTION_CANCEL_DOWNLOAD)))
                    || (action.equalsIgnoreCase(ACTION_CANCEL_ALL_DOWNLOAD))) {
                // Example: with existingAction submit_download, a cancel_download sets the flag;
                // with existingAction submit_preload_download, only cancel_all_download sets it.
                cancelHandleIntentThread = true;
            } else {
                cancelHandleIntentThread = false;
                if (!TextUtils.isEmpty(action) && (action.equalsIgnoreCase(ACTION_SUBMIT_DOWNLOAD) || action.equalsIgnoreCase(ACTION_SUBMIT_PRELOAD_DOWNLOAD))) {
                    if (executorService == null) {
                        // Created once and reused across submits until onDestroy shuts it down.
                        executorService = Executors.newFixedThreadPool(2);
                    }
                    // Called on every download or preload submit, even one that a running preload
                    // will later tell to wait.
                    startForeground(DOWNLOAD_NOTIFICATION_KEY, createNotification());
                }
            }
        }
        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * Run on the main thread after updateNotification has posted its notification.
     */
    interface OnNotificationUpdateListener {
        void onNotificationUpdated();
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        /**
         * Every message this handler receives carries a start intent, which handleMessage passes
         * to onHandleIntent.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }

    /**
     * A broadcast receiver that receives the total number of downloads submitted for preload
     */
    private static class DownloadQueueUpdateReceiver extends BroadcastReceiver {

        /**
         * Both counters start at 1, so a single workout shows as 1 of 1.
         */
        private int currentDownloadingPosition = 1;
        private int totalNumOfDownloadsSubmitted = 1;

        /**
         * Never goes below 1.
         */
        private void decreaseCurrentCount() {
            if (currentDownloadingPosition > 1) {
                currentDownloadingPosition -= 1;
            }
        }

        /**
         * Example: with total 3 and position 3, both go back to 1; with position 2, nothing
         * changes.
         */
        private void resetCountIfDownloadFinished() {
            if (currentDownloadingPosition >= totalNumOfDownloadsSubmitted) {
                currentDownloadingPosition = 1;
                totalNumOfDownloadsSubmitted = 1;
            }
        }

        private void setTotalNumOfDownloadsSubmitted(int totalNumOfDownloadsSubmitted) {
            this.totalNumOfDownloadsSubmitted = totalNumOfDownloadsSubmitted;
        }

        /**
         * Capped at the total: with total 3, successive calls give 2, then 3, and then it stays at
         * 3.
         */
        private void updateCurrentProgressCount() {
            if (currentDownloadingPosition < totalNumOfDownloadsSubmitted) {
                currentDownloadingPosition++;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(ACTION_TOTAL_WORKOUT_COUNT_UPDATE)) {
                    // A missing extra sets the total to 0, and then the next reset check always
                    // finds the position at or above it.
                    setTotalNumOfDownloadsSubmitted(intent.getIntExtra(EXTRA_TOTAL_WORKOUT_COUNT, 0));
                }
            }
        }
    }

    /**
     * Generates notification builder object for media download. This notification
     * uses NotificationCompat.Builder. Use this function if needed to change something in the
     * downloading notification
     *
     * @return Notification
     */
    private Notification generateNotificationObj() {
        return generateNotificationObj(getString(R.string.downloading_workout), getString(R.string.initializing), -1, -1);
    }

    /**
     * Generate a notification object based on arguments passed as input params
     *
     * @return Notification
     */
    private Notification generateNotificationObj(final String title, final String contentText, final int currentProgress, final int maxProgress) {
        // Tapping the notification opens the launcher activity; the pending intent is immutable.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, UtillFunctions.getLauncherActivityIntent(this), PendingIntent.FLAG_IMMUTABLE);
        // Ongoing and alert-once, so progress updates replace the notification without alerting
        // again.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(contentText)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.jm_bgnd)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setColor(Color.WHITE);

        // enable progress bar
        if (currentProgress > 0 && maxProgress > 0) {
            // Both values must be above zero: the -1 used for errors and the initializing state
            // leaves the bar out.
            notificationBuilder.setProgress(maxProgress, currentProgress, false);
        }

        return notificationBuilder.build();
    }

    /**
     * Returns empty text before the first submit, while missingMediaIdList is still null.
     */
    private String getCurrentProgressText() {
        if (completedMediaIDDownloadList != null && missingMediaIdList != null) {
            return completedMediaIDDownloadList.size() + "/" + missingMediaIdList.size();
        } else {
            return "";
        }
    }

    /**
     * An explicit intent naming this service, so the action is delivered only to it.
     */
    private static Intent getIntentForDownloadAction(String downloadAction, Context context) {
        Intent intent = new Intent(context, LoloDownloadManagerService.class);
        intent.setAction(downloadAction);
        return intent;
    }

}
