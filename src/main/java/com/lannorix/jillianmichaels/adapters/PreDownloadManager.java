/*
 * Keeps a process-wide queue of workout preloads, runs them one at a time through
 * LoloDownloadManagerService, and files each finished item into a completed or an error list.
 * getInstance builds the single instance from JSON stored in UserPreferences, sorts the entries by
 * status, then restarts the queue head. While an item runs, currentDownload is kept as the queue
 * head, and a PreloadPreviewReceiver registered for it reports progress, completion, error or
 * cancel; each end result polls the head and starts the next item. Changes to the collections are
 * written back to preferences as one JSON array, the queue length is broadcast, and an optional
 * listener gets the callbacks.
 */
package com.lannorix.jillianmichaels.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.parsers.PreDownloadParser;
import com.lannorix.jillianmichaels.recievers.MediaItemDownloadReceiver;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadManager {
    public static final String TAG = "PreDownloadManager";
    /**
     * Created lazily by the first getInstance call; later calls return it unchanged.
     */
    private static PreDownloadManager SINGLE_INSTANCE;
    /**
     * Head is the item being downloaded; the rest wait with status QUEUED.
     */
    private static Queue<PreloadInfo> preloadQueue;
    private OnPreloadProgressListener onPreloadProgressListener;
    /**
     * With errorPreloadList and preloadQueue this forms one flat list for the position getters:
     * completed first, then errors, then the queue.
     */
    private List<PreloadInfo> completedPreloadList;
    private List<PreloadInfo> errorPreloadList;
    /**
     * Registered only while a streaming item with a download URL runs; feeds MB progress into
     * onProgressInMB.
     */
    private FileDownloadProgressReceiver fileDownloadProgressReceiver;
    /**
     * Receiver for the current item's download action; replaced each time a new item starts.
     */
    private PreloadPreviewReceiver previewReceiver;
    /**
     * Application context, so the long-lived instance holds no Activity.
     */
    private Context context;
    /**
     * Item being downloaded, or null when the queue is idle.
     */
    private PreloadInfo currentDownload;

    private PreDownloadManager() {
    }

    /**
     * The context argument is used only on the first call, to build and restore the instance.
     */
    public static PreDownloadManager getInstance(Context context) {
        if (SINGLE_INSTANCE == null) {
            SINGLE_INSTANCE = new PreDownloadManager();
            SINGLE_INSTANCE.context = context.getApplicationContext();
            JSONArray preLoadJsonArray = UserPreferences.getStoredPreloadJSONArray();
            preloadQueue = new LinkedList<>();
            SINGLE_INSTANCE.completedPreloadList = new ArrayList<>();
            SINGLE_INSTANCE.errorPreloadList = new ArrayList<>();

            // A null array means nothing was saved, so all three collections stay empty.
            if (preLoadJsonArray != null) {
                SINGLE_INSTANCE.populateAllListsFromJSON(preLoadJsonArray);
            }

            //Kickstart
            SINGLE_INSTANCE.kickStartPreloading();
        }
        return SINGLE_INSTANCE;
    }

    /**
     * Queue has no index access, so this walks it counting items; a negative or too-large position
     * gives null, e.g. position 2 in a three-item queue returns the third item.
     */
    private PreloadInfo getItemFromQueue(int position) {
        PreloadInfo preloadObj = null;
        if (preloadQueue != null && preloadQueue.size() > 0 && position >= 0) {
            int count = 0;
            for (PreloadInfo item : preloadQueue) {
                if (count == position) {
                    preloadObj = item;
                    break;
                }
                count++;
            }
        }
        return preloadObj;
    }

    /**
     * Matching uses PreloadInfo.equals, so only workoutTemplateId counts; when the object is
     * absent the loop runs out and the queue size is returned.
     */
    private int getPositionForObjInQueue(PreloadInfo obj) {
        int position = 0;
        for (PreloadInfo item : preloadQueue) {
            if (item.equals(obj)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Returns the first item with the given template id; a non-positive id returns null without
     * scanning.
     */
    private PreloadInfo getPreloadObj(int workoutTemplateId, Collection<PreloadInfo> list) {
        PreloadInfo resultObj = null;
        if (workoutTemplateId > 0) {
            for (PreloadInfo item : list) {
                if (item.workoutTemplateId == workoutTemplateId) {
                    resultObj = item;
                    break;
                }
            }
        }
        return resultObj;
    }

    /**
     * Concatenates queue, completed and error items in that order, so a restored queue keeps its
     * order; null when all three are empty.
     */
    private JSONArray getPreloadsJson() {
        JSONArray jsonArray = getPreloadsJson(null, preloadQueue);
        jsonArray = getPreloadsJson(jsonArray, completedPreloadList);
        jsonArray = getPreloadsJson(jsonArray, errorPreloadList);
        return jsonArray;
    }

    /**
     * The result array is created only when the first item is added, so a null input stays null if
     * the list is empty; a JSONException skips just that item.
     */
    private JSONArray getPreloadsJson(JSONArray result, Collection<PreloadInfo> list) {
        if (list != null && list.size() > 0) {
            for (PreloadInfo item : list) {
                if (item != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("extra_completed_media_list", new JSONArray(item.completedMediaList));
                        obj.put("extra_missing_media_list", new JSONArray(item.missingMediaList));
                        obj.put("workout_exercise_ids", getWorkoutAndExercisesMappingJsonObj(item.workoutAndExercisesIdMapping));
                        obj.put("extra_dvd_download_url", item.downloadUrlForDVD);
                        obj.put("extra_workout_temp_id", item.workoutTemplateId);
                        obj.put("extra_total_download_size", item.totalSizeInMB);
                        obj.put("is_workout_streamable", item.isStreaming);
                        obj.put("extra_thumbnail_img", item.thumbnailURL);
                        obj.put("extra_routine_name", item.routineName);
                        obj.put("extra_workout_type", item.workoutType);
                        obj.put("extra_routine_id", item.routineId);
                        obj.put("extra_progress", item.progress);
                        obj.put("extra_day_num", item.dayNum);
                        obj.put("extra_status", item.status);
                        if (result == null) {
                            result = new JSONArray();
                        }
                        result.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * JSON object keys must be strings, so each Integer key is converted, e.g. {5=12} becomes
     * {"5":12}; a null map gives null, and org.json's put with a null value leaves the key out.
     */
    private JSONObject getWorkoutAndExercisesMappingJsonObj(HashMap<Integer, Integer> workoutAndExercisesIdMapping) throws JSONException {
        JSONObject obj = null;
        if (workoutAndExercisesIdMapping != null) {
            obj = new JSONObject();
            Set<Integer> keys = workoutAndExercisesIdMapping.keySet();
            for (Integer key : keys) {
                obj.put(String.valueOf(key), workoutAndExercisesIdMapping.get(key));
            }
        }
        return obj;
    }

    /**
     * Called before a head is restarted and before the current item is dropped.
     */
    private void haltDownloading() {
        LoloDownloadManagerService.cancelAllDownloadAction(context);
    }

    /**
     * Does nothing on an empty queue; the head stays in the queue and is only polled when it ends.
     */
    private void kickStartPreloading() {
        if (preloadQueue.peek() != null) {
            haltDownloading();
            currentDownload = preloadQueue.peek();
            startPreloadingWorkouts();
            sendBroadcastForTotalWorkoutsInQueue(preloadQueue.size());
        }
    }

    /**
     * Applies only to streaming items and only when the MB value changed, so repeated broadcasts
     * of 40 MB notify the listener once.
     */
    private void onProgressInMB(int downloadProgressInMb, int totalSizeInMb) {
        if (currentDownload != null && currentDownload.isStreaming && downloadProgressInMb != currentDownload.progress) {
            currentDownload.progress = downloadProgressInMb;
            currentDownload.totalSizeInMB = totalSizeInMb;
            if (onPreloadProgressListener != null) {
                onPreloadProgressListener.onPreloadProgress(currentDownload);
            }
        }
    }

    /**
     * Entries with a null status are skipped; DOWNLOADING is put back in the queue with QUEUED, so
     * the item that was running leads again after a restart.
     */
    private void populateAllListsFromJSON(JSONArray preLoadJsonArray) {
        List<PreloadInfo> preloadList = new PreDownloadParser().getPreloadListFromJSON(preLoadJsonArray);
        if (preloadList != null) {
            for (PreloadInfo item : preloadList) {
                if (item != null) {
                    DOWNLOAD_STATUS status = item.getDownloadStatus();
                    if (status == null) {
                        continue;
                    }
                    switch (status) {
                        case ERROR:
                            errorPreloadList.add(item);
                            break;
                        case QUEUED:
                        case DOWNLOADING:
                            preloadQueue.add(item);
                            break;
                        case SUCCESS:
                            completedPreloadList.add(item);
                            break;
                    }
                }
            }
        }
    }

    /**
     * The null check on the field keeps the receiver from being registered twice.
     */
    private void registerFileDownloadProgressReceiver() {
        if (fileDownloadProgressReceiver == null && context != null) {
            fileDownloadProgressReceiver = new FileDownloadProgressReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("file_download_in_progress");
            context.registerReceiver(fileDownloadProgressReceiver, intentFilter);
        }
    }

    /**
     * Deletes files in the app's external ".Videos" folder whose leading number is in mediaList,
     * then resets the matching Media rows so they count as not downloaded.
     */
    private void removeMediaFromStorage(Context context, ArrayList<Integer> mediaList) {
        if (context != null) {
            File downloadFolder = context.getExternalFilesDir(".Videos");
            List<Integer> deletedIdList = new ArrayList<>();
            if (downloadFolder != null && downloadFolder.exists()) {
                if (downloadFolder.isDirectory()) {
                    File[] fileList = downloadFolder.listFiles();
                    if (fileList != null) {
                        for (File file : fileList) {
                            boolean isDeleted = false;
                            String fileName = file.getName();
                            // The id is the text before "-stream" or ".mp4", e.g. "123-stream.mp4"
                            // gives 123 and "456.mp4" gives 456.
                            String splitRegex = fileName.contains("-stream") ? "-stream" : "\\.mp4";
                            String[] values = fileName.split(splitRegex);
                            if (values.length > 0) {
                                Integer mediaId = Integer.parseInt(values[0]);
                                if (mediaList.contains(mediaId)) {
                                    isDeleted = file.delete();
                                }
                                if (isDeleted) {
                                    deletedIdList.add(mediaId);
                                }
                            }
                        }
                    }
                }
                // Only ids whose file delete returned true get their database row reset.
                for (Integer id : deletedIdList) {
                    Media media = DBSearchUtils.GetObjectWithID(Media.class, id);
                    if (media != null) {
                        media.downloaded = Media.DOWNLOAD_MISSING;
                        media.androidDownloadId = -1L;
                        media.update();
                    }
                }
            }
        }
    }

    /**
     * The current item is cancelled and polled off the head by submitNextItemInTheQueue, which
     * also starts the next one; other items are removed directly. Matching is by template id in
     * all three collections.
     */
    private void removeSinglePreloadObj(PreloadInfo preloadObj) {
        if (preloadQueue != null) {
            if (preloadObj.equals(currentDownload)) {
                haltDownloading();
                submitNextItemInTheQueue();
            } else {
                preloadQueue.remove(preloadObj);
            }
            sendBroadcastForTotalWorkoutsInQueue(preloadQueue.size());
        }
        if (errorPreloadList != null) {
            errorPreloadList.remove(preloadObj);
        }
        if (completedPreloadList != null) {
            completedPreloadList.remove(preloadObj);
        }
    }

    /**
     * When everything is empty the stored JSON is cleared rather than saved as an empty array.
     */
    private void savePreloadState() {
        JSONArray jsonArray = getPreloadsJson();
        if (jsonArray != null) {
            UserPreferences.savePreloadJSON(jsonArray);
        } else {
            UserPreferences.clearPreloadJSON();
        }
    }

    /**
     * Lets other components show the number of workouts still queued, including the one
     * downloading.
     */
    private void sendBroadcastForTotalWorkoutsInQueue(int noOfWorkoutsInQueue) {
        if (context == null) return;
        Intent intent = new Intent();
        intent.setAction("action_total_workout_count");
        intent.putExtra("extra_total_workout_count", noOfWorkoutsInQueue);
        context.sendBroadcast(intent);
    }

    /**
     * Needs a non-null currentDownload. The action string returned by the service is the one the
     * new PreloadPreviewReceiver listens on; any previous receiver is unregistered before it is
     * replaced.
     */
    private void startPreloadingWorkouts() {
        String downloadAction = LoloDownloadManagerService.downloadMediaAction(currentDownload, context);
        if (currentDownload.isStreaming && !TextUtils.isEmpty(currentDownload.downloadUrlForDVD)) {
            registerFileDownloadProgressReceiver();
        }
        if (previewReceiver != null) {
            clearDownloadReceiverRegistration();
        }
        previewReceiver = new PreloadPreviewReceiver(downloadAction);
        previewReceiver.registerForCallBacks(context);
    }

    /**
     * The old receiver is unregistered before the finished head is polled; when the queue is then
     * empty, currentDownload becomes null and nothing starts.
     */
    private void submitNextItemInTheQueue() {
        clearDownloadReceiverRegistration();
        preloadQueue.poll();
        currentDownload = preloadQueue.peek();
        if (currentDownload != null) {
            currentDownload.setDownloadStatus(DOWNLOAD_STATUS.DOWNLOADING);
            startPreloadingWorkouts();
        }
    }

    private void unregisterFileDownloadProgressReceiver() {
        if (fileDownloadProgressReceiver != null && context != null) {
            context.unregisterReceiver(fileDownloadProgressReceiver);
            fileDownloadProgressReceiver = null;
        }
    }

    /**
     * Touches only the completed list and storage; the queue is left as it is.
     */
    public void addToCompletedList(PreloadInfo preloadInfo) {
        preloadInfo.setDownloadStatus(DOWNLOAD_STATUS.SUCCESS);
        completedPreloadList.add(preloadInfo);
        savePreloadState();
    }

    public void clearOnProgressListener() {
        onPreloadProgressListener = null;
    }

    /**
     * Returns null when templ is null, its id is not positive, or medias is null. For streaming
     * templates the template id is appended to the caller's medias list itself, which becomes
     * missingMediaList. The routine group thumbnail wins; otherwise the first workout activity's
     * exercise thumbnail is used, which needs at least one activity.
     */
    public PreloadInfo createPreloadInfoObj(ArrayList<Integer> medias, WorkoutTemplate templ, int dayNum) {
        PreloadInfo obj = null;
        if (templ != null && templ.id > 0 && medias != null) {
            final boolean IS_STREAM = templ.isStreamable();
            obj = new PreloadInfo();
            obj.workoutTemplateId = templ.id;
            obj.missingMediaList = medias;
            if (IS_STREAM) {
                medias.add(templ.id);
            }
            obj.routineName = templ.getRoutine().name;
            obj.dayNum = dayNum;
            obj.workoutType = templ.desc;
            obj.workoutAndExercisesIdMapping = templ.getWorkoutAndExercisesIdMapping();
            obj.routineId = templ.getRoutine().id;
            obj.isStreaming = IS_STREAM;
            obj.downloadUrlForDVD = IS_STREAM ? templ.download_url : null;
            Media workoutThumb = templ.workoutActivities().get(0).chosenExercise().getThumbnailMedia();
            final String routineGroupThumbnailURL = templ.getRoutine().getRoutineGroupThumbnailURL();
            obj.thumbnailURL = routineGroupThumbnailURL == null ? workoutThumb.getMediaDownloadURL().toString() : routineGroupThumbnailURL;
        }
        return obj;
    }

    private void clearDownloadReceiverRegistration() {
        if (previewReceiver != null) {
            previewReceiver.unregisterToCallbacks(context);
            previewReceiver = null;
        }
    }

    public PreloadInfo getCurrentDownloadObj() {
        return currentDownload;
    }

    /**
     * Searches the queue first, then completed, then error items, returning the first match.
     */
    public PreloadInfo getExistingPreloadInfoObjForTemplateId(int TempId) {
        PreloadInfo result = null;
        if (TempId > 0) {
            result = getPreloadObj(TempId, preloadQueue);
            if (result == null) {
                result = getPreloadObj(TempId, completedPreloadList);
            }
            if (result == null) {
                result = getPreloadObj(TempId, errorPreloadList);
            }
        }
        return result;
    }

    /**
     * Maps a flat position onto the collections: with 2 completed, 1 error and 3 queued, position
     * 1 is completed[1], position 2 is error[0], position 4 is the second queued item, and 6 or
     * more gives null.
     */
    public PreloadInfo getItemForPreloadList(int position) {
        PreloadInfo object = null;
        int completedSize = completedPreloadList != null ? completedPreloadList.size() : 0;
        int totalSize = completedSize +
                (errorPreloadList != null ? errorPreloadList.size() : 0);
        if (completedPreloadList != null && position < completedPreloadList.size()) {
            object = completedPreloadList.get(position);
        } else if (errorPreloadList != null && position < totalSize) {
            object = errorPreloadList.get(position - completedSize);
        } else if (preloadQueue != null && position < getTotalSize()) {
            object = getItemFromQueue(position - totalSize);
        }
        return object;
    }

    /**
     * Inverse of getItemForPreloadList; an object in no collection gives 0, the same as the first
     * completed item.
     */
    public int getPositionForItem(PreloadInfo obj) {
        int resultSize = 0;
        if (completedPreloadList.contains(obj)) {
            resultSize = completedPreloadList.indexOf(obj);
        } else if (errorPreloadList.contains(obj)) {
            resultSize = completedPreloadList.size();
            resultSize += errorPreloadList.indexOf(obj);
        } else if (preloadQueue.contains(obj)) {
            resultSize = completedPreloadList.size();
            resultSize += errorPreloadList.size();
            resultSize += getPositionForObjInQueue(obj);
        }
        return resultSize;
    }

    public int getTotalNoOfWorkoutsPreloaded() {
        return completedPreloadList.size();
    }

    /**
     * Number of rows getItemForPreloadList can return, counting queued items too.
     */
    public int getTotalSize() {
        return getTotalNoOfWorkoutsPreloaded() +
                errorPreloadList.size() + preloadQueue.size();
    }

    /**
     * Does not save state; callers persist separately if needed.
     */
    public boolean removeObjFromErrorList(PreloadInfo object) {
        boolean result = false;
        if (errorPreloadList != null && object != null) {
            result = errorPreloadList.remove(object);
        }
        return result;
    }

    /**
     * For streaming items the downloaded media files are deleted before the entry is removed and
     * the new state saved.
     */
    public void removePreloadObj(PreloadInfo obj) {
        if (obj.isStreaming) {
            removeMediaFromStorage(context, obj.completedMediaList);
        }
        removeSinglePreloadObj(obj);
        savePreloadState();
    }

    /**
     * Same as the single removal, but state is saved once after the whole batch.
     */
    public void removePreloadObj(ArrayList<PreloadInfo> arrList) {
        if (arrList != null) {
            for (PreloadInfo obj : arrList) {
                if (obj.isStreaming) {
                    removeMediaFromStorage(context, obj.completedMediaList);
                }
                removeSinglePreloadObj(obj);
            }
            savePreloadState();
        }
    }

    public void setOnProgressListener(OnPreloadProgressListener listener) {
        this.onPreloadProgressListener = listener;
    }

    /**
     * The item is appended in both cases; when the queue was empty it starts at once and becomes
     * the head, otherwise it waits behind the current one.
     */
    public void submitWorkoutToPreload(PreloadInfo obj) {
        if (preloadQueue.peek() != null) {
            obj.setDownloadStatus(DOWNLOAD_STATUS.QUEUED);
        } else {
            obj.setDownloadStatus(DOWNLOAD_STATUS.DOWNLOADING);
            currentDownload = obj;
            startPreloadingWorkouts();
        }
        preloadQueue.add(obj);
        sendBroadcastForTotalWorkoutsInQueue(preloadQueue.size());
        savePreloadState();
    }

    /**
     * Callbacks fired from PreloadPreviewReceiver and onProgressInMB while an item runs.
     */
    public interface OnPreloadProgressListener {
        void onPreloadCancel();

        void onPreloadComplete(PreloadInfo obj);

        void onPreloadError(PreloadInfo obj);

        void onPreloadProgress(PreloadInfo obj);
    }

    /**
     * On restore, SUCCESS goes to the completed list, ERROR to the error list, and QUEUED or
     * DOWNLOADING to the queue.
     */
    public enum DOWNLOAD_STATUS {SUCCESS, ERROR, QUEUED, DOWNLOADING}

    /**
     * Equality uses only workoutTemplateId, so remove, contains and indexOf treat two objects for
     * the same template as the same item.
     */
    public static class PreloadInfo {
        public int dayNum;
        public String downloadUrlForDVD;
        public boolean isStreaming;
        public int progress;
        public int routineId;
        public String routineName;
        public String thumbnailURL;
        public int totalSizeInMB;
        public int workoutTemplateId;
        public String workoutType;
        /**
         * Media ids reported by progress and complete callbacks, each added once.
         */
        public ArrayList<Integer> completedMediaList = new ArrayList<>();
        public ArrayList<Integer> missingMediaList = new ArrayList<>();
        public HashMap<Integer, Integer> workoutAndExercisesIdMapping = new HashMap<>();
        private DOWNLOAD_STATUS status;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PreloadInfo that = (PreloadInfo) o;
            return workoutTemplateId == that.workoutTemplateId;
        }

        public DOWNLOAD_STATUS getDownloadStatus() {
            return status;
        }

        /**
         * Streaming items measure progress in MB against totalSizeInMB; others by media count,
         * e.g. 3 missing media gives 3.
         */
        public int getMaxProgress() {
            return isStreaming ? totalSizeInMB : missingMediaList.size();
        }

        public void setDownloadStatus(DOWNLOAD_STATUS status) {
            this.status = status;
        }
    }

    /**
     * Inner class so its callbacks update the manager's queue, lists and listener directly.
     */
    private class PreloadPreviewReceiver extends MediaItemDownloadReceiver {
        PreloadPreviewReceiver(String action) {
            super(action);
        }

        /**
         * Acts only while this is still the current receiver; an older one was already
         * unregistered by clearDownloadReceiverRegistration, so it must not clear the newer
         * receiver's field.
         */
        private void cleanUp() {
            if (previewReceiver == this) {
                unregisterToCallbacks(PreDownloadManager.this.context);
                previewReceiver = null;
            }
        }

        @Override
        public void onCancel() {
            // The MB progress receiver stays registered while queued items remain. Only the
            // current receiver moves the queue on past the cancelled head.
            boolean isCurrent = previewReceiver == this;
            cleanUp();
            // isCurrent is read before cleanUp because cleanUp nulls previewReceiver.
            if (isCurrent && currentDownload != null) {
                submitNextItemInTheQueue();
                sendBroadcastForTotalWorkoutsInQueue(preloadQueue.size());
                savePreloadState();
                if (onPreloadProgressListener != null) {
                    onPreloadProgressListener.onPreloadCancel();
                }
            }
            // Once the queue is empty no streaming item remains to report MB progress.
            if (preloadQueue.size() == 0) {
                unregisterFileDownloadProgressReceiver();
            }
        }

        @Override
        public void onComplete(int mediaId) {
            // A single completion callback marks the whole workout SUCCESS; the listener is told
            // before the item moves to the completed list and is polled.
            cleanUp();
            if (currentDownload != null &&
                    currentDownload.completedMediaList != null &&
                    !currentDownload.completedMediaList.contains(mediaId)) {
                currentDownload.completedMediaList.add(mediaId);
            }
            if (currentDownload != null) {
                currentDownload.setDownloadStatus(DOWNLOAD_STATUS.SUCCESS);
                if (onPreloadProgressListener != null) {
                    onPreloadProgressListener.onPreloadComplete(currentDownload);
                }
                unregisterFileDownloadProgressReceiver();
                completedPreloadList.add(currentDownload);
                submitNextItemInTheQueue();
            }
            savePreloadState();
        }

        @Override
        public void onError(String mediaId, int errNo, int errMsg) {
            // Assumes currentDownload is non-null; the failed item goes to the error list and the
            // queue moves on.
            cleanUp();
            currentDownload.setDownloadStatus(DOWNLOAD_STATUS.ERROR);
            if (onPreloadProgressListener != null) {
                onPreloadProgressListener.onPreloadError(currentDownload);
            }
            errorPreloadList.add(currentDownload);
            unregisterFileDownloadProgressReceiver();
            submitNextItemInTheQueue();
            savePreloadState();
        }

        @Override
        public void onProgress(int mediaId, int percent, int percentTotal) {
            // The first progress report for a media id also records it as completed; progress
            // holds the latest percent.
            if (currentDownload != null &&
                    currentDownload.completedMediaList != null) {
                if (!currentDownload.completedMediaList.contains(mediaId)) {
                    currentDownload.completedMediaList.add(mediaId);
                }
                currentDownload.progress = percent;
                if (onPreloadProgressListener != null) {
                    onPreloadProgressListener.onPreloadProgress(currentDownload);
                }
            }
        }
    }

    /**
     * Static, so it reaches the manager through getInstance, which just returns the existing
     * instance; missing extras read as 0.
     */
    private static class FileDownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("file_download_in_progress")) {
                    int downloadProgress = intent.getIntExtra("extra_download_progress_in_mb", 0);
                    int sizeInMB = intent.getIntExtra("extra_size_in_mb", 0);
                    getInstance(context).onProgressInMB(downloadProgress, sizeInMB);
                }
            }
        }
    }
}
