package com.lannorix.jillianmichaels.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

/**
 * Uploads the exported completed workouts whose ids come in BACKGROUND_MEDIA_ID_ARRAY_EXTRA (an
 * int[]), one file each, and marks every workout the server accepted as uploaded. A workout that
 * fails stays pending, so the next CompletedWorkout.UploadMissingWorkouts sends it again.
 */
public class WorkoutUploadService extends IntentService {

    private static final String TAG = WorkoutUploadService.class.getSimpleName();

    public static final String BACKGROUND_MEDIA_ID_ARRAY_EXTRA = "background_media_id_array";

    public WorkoutUploadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int[] workoutIds = intent != null ? intent.getIntArrayExtra(BACKGROUND_MEDIA_ID_ARRAY_EXTRA) : null;
        if (workoutIds == null) {
            return;
        }
        for (int workoutId : workoutIds) {
            CompletedWorkout workout = DBSearchUtils.GetObjectWithID(CompletedWorkout.class, workoutId);
            // The DAO's cached instance can predate the export, so the row is read as stored.
            if (workout != null) {
                ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).refresh(workout);
            }
            // Only exported workouts that are not uploaded yet have a file to send.
            if (workout == null || !workout.pendingUpload()) {
                continue;
            }
            Intent request = new Intent();
            request.putExtra("filePath", workout.getBinaryDataPath());
            WebApiResponse response = UltralitefootAPIService.execute(getApplicationContext(),
                    UltralitefootAPIService.buildRequest(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_COMPLETED_WORKOUT, request));
            if (response.getException() == null && response.getHttpStatusCode() == 200) {
                workout.setUploaded(true);
            } else {
                Log.e(TAG, "Upload of completed workout " + workoutId + " failed: " + response);
            }
        }
    }
}
