package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.DBObject;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseCore;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsInit;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.branch.referral.Branch;

/**
 * Holds the app-wide workout state and runs the one-time start-up of the shared services.
 */
public class UltraliteFootApplication extends Application {

    private static final String TAG = UltraliteFootApplication.class.getSimpleName();

    /**
     * Voice of the coaching media in the bundled database; Meme keeps only media of this voice.
     */
    private static final int TRAINER_MEDIA_VOICE_ID = 1;

    /**
     * Primary exercises of the activities in routines whose group uses GPS.
     */
    private static final String GPS_EXERCISES_QUERY = "select distinct wa.primary_exercise_id from workout_activity wa"
            + " inner join workout_segment ws on ws.id = wa.workout_segment_id"
            + " inner join workout_template wt on wt.id = ws.workout_template_id"
            + " inner join routine_group_item rgi on rgi.item_id = wt.routine_id"
            + " inner join routine_group rg on rg.id = rgi.routine_group_id"
            + " where rg.uses_gps = 1";

    private static Context sAppContext;

    private WorkoutTemplate currentWorkout;

    // -1 means no foam-roller routine is pending.
    private int foamRollerRoutine = -1;

    private int[] gpsEnabledExerciseIds;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();

        UserPreferences.initSharedPreferences(this);
        DBObject.setContext(this);
        BackgroundWorkerThread.getBackgroundWorker();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        FirebaseCore.init(this);
        SegmentAnalyticsInit.init(this);
        try {
            SegmentAnalyticsInit.branchIntegration(Branch.getAutoInstance(this));
        } catch (RuntimeException e) {
            // Branch can't start without its key; the app runs on without attribution.
            Log.e(TAG, "Branch is not available", e);
        }

        // Copies the bundled database on first start; the helper opens it for every later query.
        BackgroundWorkerThread.getBackgroundWorker().postTask(BackgroundWorkerThread.BackgroundTaskType.DB_CREATION,
                () -> WorkoutDatabaseHelper.sharedDBHelper(this));
    }

    public WorkoutTemplate getCurrentWorkout() {
        return currentWorkout;
    }

    public void setCurrentWorkout(WorkoutTemplate currentWorkout) {
        this.currentWorkout = currentWorkout;
    }

    public int getFoamRollerRoutine() {
        return foamRollerRoutine;
    }

    public void setFoamRollerRoutine(int foamRollerRoutine) {
        this.foamRollerRoutine = foamRollerRoutine;
    }

    public int getTrainerMediaVoiceId() {
        return TRAINER_MEDIA_VOICE_ID;
    }

    /**
     * Read once from the database; an empty array while the database can't be opened.
     */
    public synchronized int[] getGpsEnabledExerciseIds() {
        if (gpsEnabledExerciseIds == null) {
            WorkoutDatabaseHelper helper = WorkoutDatabaseHelper.sharedDBHelper(this);
            SQLiteDatabase db = helper != null ? helper.getReadableDatabase() : null;
            if (db == null) {
                return new int[0];
            }
            Cursor cursor = db.rawQuery(GPS_EXERCISES_QUERY, null);
            int[] ids = new int[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getInt(0);
            }
            cursor.close();
            gpsEnabledExerciseIds = ids;
            Log.d(TAG, ids.length + " GPS enabled exercises");
        }
        return gpsEnabledExerciseIds;
    }
}
