/*
 * Works out which media records still need downloading and reports their IDs through broadcasts.
 * It handles three cases: a workout, the coaching and encouragement media of a set of exercises,
 * or a fixed group of static meme types. enqueueWork first interrupts any running
 * ProcessingThread, which broadcasts ACTION_CANCEL for its job id, and then hands the intent to
 * JobIntentService. onHandleWork picks a MediaCalc from the action, registers a new
 * ProcessingThread in the static currentProcessingThread field, starts it and broadcasts
 * ACTION_CALCULATION_STARTED. The thread runs the calculation, which ends with
 * ACTION_CALCULATION_COMPLETE or ACTION_CANCEL, and then unregisters itself; receivers match these
 * broadcasts by EXTRA_CURRENT_JOB_ID.
 */
package com.lannorix.jillianmichaels.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Intensity;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.MemeType;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.j256.ormlite.dao.CloseableIterable;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MissingMediaCalculatorService extends JobIntentService {

    private static final String TAG = MissingMediaCalculatorService.class.getSimpleName();
    /**
     * JobIntentService needs this same id on every enqueue of this service's work.
     */
    static final int JOB_ID = 1000;

    public static final String ACTION_CALCULATE_WORKOUT_MEDIA = "workout_calc";
    public static final String ACTION_CALCULATE_COACH_ENC = "coaching_and_encouragement_calc";
    public static final String ACTION_CALCULATE_STATIC_MEDIA = "static_calc";
    public static final String ACTION_CANCEL = "cancel_calc";
    public static final String ACTION_CALCULATION_STARTED = "started_calc";
    public static final String ACTION_CALCULATION_COMPLETE = "finished_calc";

    public static final String EXTRA_REQUEST_TYPE = "calculate_request_type";
    public static final String EXTRA_CURRENT_JOB_ID = "current_calculate_job";
    public static final String EXTRA_MISSING_MEDIA_LIST = "missing_media_list";
    public static final String EXTRA_REQUIRED_MEDIA_LIST = "required_media_list";
    public static final String EXTRA_WORKOUT_TEMPLATE_ID = "workout_template_id";
    public static final String EXTRA_WORKOUT_EXERCISE_IDS = "workout_exercise_ids";

    /**
     * Job id of the thread this instance last started; -1 means none, and clearServiceState resets
     * it when that thread finishes or is interrupted.
     */
    private int currentJobID = -1;
    /**
     * Volatile so that enqueueWork, called from other threads, reads the latest registered thread
     * without taking the lock; the writes in onHandleWork and clearServiceState lock on
     * MissingMediaCalculatorService.class.
     */
    private static volatile ProcessingThread currentProcessingThread;

    /**
     * Runs one MediaCalc apart from the JobIntentService worker, so onHandleWork returns as soon
     * as the thread starts rather than after the calculation.
     */
    private static class ProcessingThread extends Thread {

        /**
         * Shared by all threads; each constructed thread takes the next value, so job ids run 0,
         * 1, 2 and so on for the life of the process.
         */
        private static int jobCounter = 0;

        MediaCalc mediaCalculator;
        MissingMediaCalculatorService calculatorService;
        int jobId;

        public ProcessingThread(MediaCalc mediaCalc, MissingMediaCalculatorService missingMediaCalculatorService) {
            mediaCalculator = mediaCalc;
            calculatorService = missingMediaCalculatorService;
            jobId = jobCounter++;
        }

        /**
         * Unregisters only while this thread is still the current one, so an older thread that
         * finishes late cannot wipe the registration of a newer job.
         */
        private void clearServiceState(){
            synchronized (MissingMediaCalculatorService.class) {
                if (currentProcessingThread == this) {
                    currentProcessingThread = null;
                    calculatorService.currentJobID = -1;
                }
            }
        }

        @Override
        public void interrupt() {
            // Sets the interrupt flag first, so broadcastCompletion and the static catch block on
            // the running thread see it and send nothing more; the ACTION_CANCEL below is the
            // job's last broadcast.
            super.interrupt();

            Intent currentJobInterrupted = new Intent();
            currentJobInterrupted.setAction(ACTION_CANCEL);
            currentJobInterrupted.putExtra(EXTRA_CURRENT_JOB_ID, jobId);
            calculatorService.sendBroadcast(currentJobInterrupted);

            clearServiceState();
        }

        @Override
        public void run() {
            // With no Runnable target, Thread.run does nothing, so the work is entirely the
            // calculate call.
            super.run();

                mediaCalculator.calculate(jobId);

            clearServiceState();
        }
    }

    interface MediaCalc {
        void calculate(int jobId);
    }

    /**
     * Replaces any running calculation by interrupting the old thread before the new intent is
     * queued, so only one ProcessingThread at a time is meant to report results. The intent is
     * queued even when it is null.
     */
    public static void enqueueWork(Context context, Intent intent) {
        if (intent != null){

            final String action = intent.getAction();

            // Reads the volatile field once into a local, so the interrupt targets a single thread
            // even if the field changes meanwhile.
            final ProcessingThread runningThread = currentProcessingThread;
            if (runningThread != null) {
                // interrupt the current processing thread
                runningThread.interrupt();
                try {
                    // interrupt normally clears currentProcessingThread through clearServiceState,
                    // so the join waits only when another thread is registered by then.
                    if(currentProcessingThread != null) {
                        currentProcessingThread.join();
                        currentProcessingThread = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // A cancel intent also reaches onHandleWork, which matches none of the calculate actions
        // and starts nothing; the cancelling was already done above.
        JobIntentService.enqueueWork(context,
                MissingMediaCalculatorService.class,
                JOB_ID,
                intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {

                // Actions compare case-insensitively; any other action, ACTION_CANCEL included,
                // leaves currentThread null, so no job starts.
                boolean calculateCoachingMedia = action.equalsIgnoreCase(ACTION_CALCULATE_COACH_ENC);

                boolean calculateAllMedia = action.equalsIgnoreCase(ACTION_CALCULATE_WORKOUT_MEDIA);

                ProcessingThread currentThread = null;

                if (calculateAllMedia || calculateCoachingMedia) {
                    WorkoutTemplate currentWorkout = null;

                    // An explicit template id is loaded from the database, and the chosen exercise
                    // IDs are applied when given; without an id the application's current workout
                    // is used. If no workout is found, no thread is started.
                    if (intent.hasExtra(EXTRA_WORKOUT_TEMPLATE_ID)){

                        currentWorkout = ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class)
                                .queryForId(intent.getIntExtra(EXTRA_WORKOUT_TEMPLATE_ID, -1));

                        if(currentWorkout != null && intent.hasExtra(EXTRA_WORKOUT_EXERCISE_IDS)){
                            currentWorkout.setChosenExercises(intent.getIntegerArrayListExtra(EXTRA_WORKOUT_EXERCISE_IDS));
                        }

                    } else {
                        UltraliteFootApplication app = (UltraliteFootApplication) getApplicationContext();
                        currentWorkout = app.getCurrentWorkout();
                    }

                    if (currentWorkout != null) {
                        if (calculateCoachingMedia) {
                            ArrayList<Integer> exerciseIds = intent.getIntegerArrayListExtra(EXTRA_WORKOUT_EXERCISE_IDS);

                            // The coaching path reads EXTRA_WORKOUT_EXERCISE_IDS; the set drops
                            // duplicate ids so each exercise is queried once.
                            final Set<Integer> exerciseIdSet = new HashSet<>(exerciseIds);

                            currentThread = new ProcessingThread(fetchCoachingEncouragementMedia(exerciseIdSet), this);
                        } else {
                            // Videos are left out only when the data setting equals
                            // RESTRICT_VIDEO's ordinal and the device is on mobile data; either
                            // condition alone keeps them.
                            final boolean removeVideos = UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_VIDEO.ordinal() &&
                                    UtillFunctions.isMobileData(getApplicationContext());
                            currentThread = new ProcessingThread(fetchWorkoutMissingMedia(currentWorkout, removeVideos), this);
                        }
                    }

                } else if (action.equalsIgnoreCase(ACTION_CALCULATE_STATIC_MEDIA)) {
                    currentThread = new ProcessingThread(fetchStaticMissingMedia(), this);

                }

                if (currentThread != null) {

                    // Registration takes the same class lock as clearServiceState, so the two
                    // cannot interleave.
                    synchronized (MissingMediaCalculatorService.class) {
                        currentProcessingThread = currentThread;
                    }
                    currentJobID = currentThread.jobId;
                    currentThread.start();

                    // broadcast that we are running this job
                    Intent jobStarted = new Intent();
                    // Carries the job id and the original action, so receivers can tell which kind
                    // of calculation the id belongs to.
                    jobStarted.setAction(ACTION_CALCULATION_STARTED);
                    jobStarted.putExtra(EXTRA_CURRENT_JOB_ID, currentThread.jobId);
                    jobStarted.putExtra(EXTRA_REQUEST_TYPE, action);
                    sendBroadcast(jobStarted);
                }
            }
        }
    }

    /**
     * Captures the template and the video flag when the work is handled; the template's media are
     * read later on the processing thread.
     */
    private MediaCalc fetchWorkoutMissingMedia(final WorkoutTemplate template, final boolean removeVideos) {

        return new MediaCalc() {
            @Override
            public void calculate(int jobId) {
                // Ensure our MemeType static is set
                if (!MemeType.mediaDownloadMarked()) {
                    MemeType.markAssetMedia();
                }

                // Videos may be removed from missingMedia in place, while requiredMedia below is
                // fetched separately and is not filtered here.
                Set<Media> missingMedia = template.getAllMissingMedia();

                if (removeVideos) {
                    missingMedia = removeMissingVideos(missingMedia);
                }

                ArrayList<Integer> missingMediaIDS = new ArrayList<>();

                for (Media m : missingMedia) {
                    missingMediaIDS.add(m.id);
                }

                final Set<Media> requiredMedia = template.getAllMedia();
                ArrayList<Integer> requiredMediaIDS = new ArrayList<>();

                for (Media m : requiredMedia) {
                    requiredMediaIDS.add(m.id);
                }

                broadcastCompletion(missingMediaIDS, requiredMediaIDS, jobId);

            }
        };
    }

    /**
     * Only the static path checks for a database and catches exceptions; it ends either with
     * COMPLETE, whose required list is null, or with ACTION_CANCEL.
     */
    private MediaCalc fetchStaticMissingMedia() {

        return new MediaCalc() {
            @Override
            public void calculate(int jobId) {
                // Ensure our MemeType static is set
                if (!MemeType.mediaDownloadMarked()) {
                    MemeType.markAssetMedia();
                }
                try {
                    // A null writable database ends the job with ACTION_CANCEL instead of running
                    // the query.
                    if (WorkoutDatabaseHelper.sharedDBHelper(getApplicationContext()).getWritableDatabase() != null){
                        final ArrayList<Integer> rawStaticMissingMediaIDS = rawStaticMissingMediaIDs();

                        broadcastCompletion(rawStaticMissingMediaIDS, null, jobId);

                    } else{
                        Intent jobCanceled = new Intent();
                        jobCanceled.setAction(ACTION_CANCEL);
                        jobCanceled.putExtra(EXTRA_CURRENT_JOB_ID, jobId);
                        sendBroadcast(jobCanceled);
                    }

                } catch (Exception e){
                    // The exception is logged and the job ends with ACTION_CANCEL.
                    Log.e(TAG, "Static media calculation failed", e);
                    // An interrupted thread has already broadcast ACTION_CANCEL from interrupt(),
                    // so this check avoids a second cancel for the same job id.
                    if (!Thread.currentThread().isInterrupted()) {
                        Intent jobCanceled = new Intent();
                        jobCanceled.setAction(ACTION_CANCEL);
                        jobCanceled.putExtra(EXTRA_CURRENT_JOB_ID, jobId);
                        sendBroadcast(jobCanceled);
                    }
                }
            }
        };
    }

    /**
     * Runs on the ProcessingThread; requiredMedia is null for the static and coaching jobs, so
     * receivers must allow a missing required list.
     */
    private void broadcastCompletion(final ArrayList<Integer> missingMedia, final ArrayList<Integer> requiredMedia, int jobId) {
        // A job replaced through enqueueWork still runs its calculation to the end, but this check
        // drops its result so that only the newest job reports COMPLETE.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // Broadcast our results
        Intent intent = new Intent();
        intent.setAction(ACTION_CALCULATION_COMPLETE);
        intent.putExtra(EXTRA_CURRENT_JOB_ID, jobId);
        intent.putExtra(EXTRA_MISSING_MEDIA_LIST, missingMedia);
        intent.putExtra(EXTRA_REQUIRED_MEDIA_LIST, requiredMedia);
        sendBroadcast(intent);
    }

    private MediaCalc fetchCoachingEncouragementMedia(final Set<Integer> exerciseIds) {
        return new MediaCalc() {
            @Override
            public void calculate(int jobId) {
                // Ensure our MemeType static is set
                if (!MemeType.mediaDownloadMarked()) {
                    MemeType.markAssetMedia();
                }
                // Kept as a set, so a media item missing for several exercises or intensities is
                // reported once; exercise ids with no database row are skipped.
                final Set<Integer> missingMediaIds = new HashSet<>();

                for (Integer id : exerciseIds) {

                    final Exercise e = ActiveRecordParentObject.getStaticDao(Exercise.class).queryForId(id);
                    if (e != null) {
                        for (Media m : e.getCoachingMissingMedias()) {
                            missingMediaIds.add(m.id);
                        }
                        // Add intensity medias
                        for (Intensity intensity : e.getIntensities()) {
                            Set<Media> missingIntensityMedias = intensity.getAllMissingMedia();
                            for (Media m : missingIntensityMedias) {
                                missingMediaIds.add(m.id);
                            }
                        }
                    }
                }

                broadcastCompletion(new ArrayList<>(missingMediaIds), null, jobId);

            }
        };
    }

    /**
     * Queues an ACTION_CANCEL intent; the actual stop comes from enqueueWork interrupting the
     * running thread, and a null context does nothing.
     */
    public static void cancelMissingMediaCalculationAction(Context context) {

        if (context != null) {
            final Intent intent = new Intent(context, MissingMediaCalculatorService.class);
            intent.setAction(ACTION_CANCEL);
            enqueueWork(context, intent);
        }
    }

    // INTERNAL CALCULATION METHODS

    private ArrayList<Integer> getAllMissingImages(){
        throw new RuntimeException("Error- don't download all images in production mode");
    }

    /**
     *  Performs a raw SQL query using Ormlite for the missing non-video static media
     * @return an ArrayList<Integer> of raw SQL media ids
     */
    private ArrayList<Integer> rawStaticMissingMediaIDs(){

        // Selects the ids of media that are not mp4 files and whose downloaded value is below 1,
        // joined to memes whose type is in the listed set; only the first column is read below.
        final String query = "SELECT media.id FROM meme\n" +
                "inner join media on media.meme_id = meme.id and media.file_type != 'mp4' and media.downloaded < 1\n" +
                "where meme_type_id in (2000, 2500, 4000, 6000,\n" +
                "            8001, 10000, 15000, 15500, 17000, 17500, 18000, 19000 ,20000, 22014, 22408, 22409,\n" +
                "            22410, 22411, 13500, 23001, 4010) ";

        final CloseableIterable<String[]> itr = ActiveRecordParentObject.getStaticDao(MemeType.class).queryRaw(query);
        final CloseableIterator<String[]> iterator = itr.closeableIterator();
        ArrayList<Integer> ids = new ArrayList<>();
        while (iterator.hasNext()) {
            String[] objects = iterator.next();
            // A null row ends the loop early; the id column is parsed with Integer.parseInt, so a
            // row {"42"} adds 42.
            if (objects == null)
                break;
            int i = Integer.parseInt(objects[0]);
            ids.add(i);
        }
        // Releases the raw query's database cursor once iteration ends.
        iterator.closeQuietly();
        return ids;
    }

    /**
     * Removes videos from the passed set itself through its iterator and returns that same set;
     * null or empty input is returned unchanged.
     */
    private Set<Media> removeMissingVideos(final Set<Media> medias) {

        if (medias != null && medias.size() > 0) {
            for (final Iterator<Media> iterator = medias.iterator(); iterator.hasNext(); ) {
                final Media media = iterator.next();
                if (media.isVideo()) {
                    iterator.remove();
                }
            }
        }
        return medias;
    }
}
