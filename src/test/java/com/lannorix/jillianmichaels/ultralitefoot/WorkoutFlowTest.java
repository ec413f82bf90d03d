package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.activities.GW_UpsellActivity;
import com.evsatec.galloway.activities.GW_WorkoutPreviewActivity;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.fragments.GW_CardioCountdownFragment;
import com.evsatec.galloway.fragments.GW_WorkoutCompletionFrag;
import com.evsatec.galloway.fragments.GW_WorkoutSettingsFrag;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardioCountdownFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutCompletionFragment;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.services.LoloLocationService;
import com.lannorix.jillianmichaels.services.WorkoutUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.subjects.Subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workout player jobs: start from the preview (D2), playback on the bundled database and
 * stylesheets (E1-E4, E6), completion in the background (E7), return to main (E8), saving and
 * uploading the result (F1, F2) and the review prompt (F6). The counting engines run on their
 * own threads against the wall clock, so the workouts are shortened to a few seconds first.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutFlowTest {

    /** Quick Start: one run of 30 minutes, free. */
    private static final int QUICK_START = 2275;
    /** Half marathon program, paid only. */
    private static final int PAID_ROUTINE = 2501;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSession session;

    @Before
    public void setUp() throws Exception {
        // Robolectric's media player plays every clip as 300 ms long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        session = new ServerSession().start();
        UserPreferences.setUserCardioRatioKey(1);
        UserPreferences.setUserIntensityOffset(0);
        UserPreferences.setOutdoorSelected(false);
        UserPreferences.setShowReviewOnNumberWorkouts(100);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    // ---------------------------------------------------------------- D2

    @Test
    public void d2_paidOnlyRoutineOpensTheUpsellInsteadOfTheWorkout() {
        GW_WorkoutPreviewActivity preview = openPreview(PAID_ROUTINE);

        preview.findViewById(R.id.start_workout_button).performClick();
        ServerSession.idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GW_UpsellActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void d2_secondWorkoutWithin24HoursOpensTheUpsell() {
        ActivityController<GW_WorkoutViewActivity> first = startWorkout(QUICK_START, 2);
        runUntil(() -> completionFragment(first.get()) != null, 20000);
        ((WorkoutViewActivity) first.get()).endWorkout();
        shadowOf(app).clearNextStartedActivities();

        GW_WorkoutPreviewActivity preview = openPreview(QUICK_START);
        preview.findViewById(R.id.start_workout_button).performClick();
        ServerSession.idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GW_UpsellActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- E1-E4, E6

    @Test
    public void e1_stylesheetShowsTheCardioCountdownForTheRun() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 30);

        runUntil(() -> countdown(controller.get()) != null, 10000);

        assertTrue(countdown(controller.get()) instanceof GW_CardioCountdownFragment);
        assertEquals(View.GONE, controller.get().findViewById(R.id.workout_film_strip_container).getVisibility());
        controller.get().endWorkout();
    }

    @Test
    public void e2_audioQueuePlaysAndTheControllerFollowsItsState() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 30);
        GW_WorkoutViewActivity activity = controller.get();

        runUntil(() -> activity.getAudioQueue().isPlaying(), 10000);
        runUntil(() -> playButton(activity).isChecked(), 5000);

        activity.endWorkout();
        assertTrue(activity.getAudioQueue().isStopped());
    }

    @Test
    public void e3_timedRunCompletesAndShowsTheCompletionScreen() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 2);

        runUntil(() -> completionFragment(controller.get()) != null, 20000);

        WorkoutTemplate workout = controller.get().getCurrentWorkoutTemplate();
        assertTrue(workout.getCompletedWorkout().isFinished());
        assertTrue(workout.getCompletedWorkout().getExerciseTime() >= 2.0);
    }

    @Test
    public void e4_outdoorModeBindsTheLocationServiceAndShowsThePace() {
        UserPreferences.setOutdoorSelected(true);
        Intent bind = new Intent(app, LoloLocationService.class);
        LoloLocationService service = Robolectric.buildService(LoloLocationService.class, bind).create().get();
        LoloLocationService.LoloBinder binder = (LoloLocationService.LoloBinder) service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LoloLocationService.class), binder);

        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 30);
        GW_WorkoutViewActivity activity = controller.get();
        runUntil(() -> activity.getSpeedSubject() != null, 10000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_view_bottomsheet).getVisibility());
        Location fix = new Location("gps");
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setSpeed(3.0f);
        fix.setAccuracy(10f);
        // the service's fused-location callback is what feeds these streams on a device
        ((Subject<Location>) binder.getSpeedObservable()).onNext(fix);
        ServerSession.idle();

        TextView currentPace = activity.findViewById(R.id.current_pace_text);
        assertFalse(currentPace.getText().toString().equals(app.getString(R.string.workout_view_pace_placeholder)));
        activity.endWorkout();
    }

    @Test
    public void e6_playPauseAndTheSettingsOverlay() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 30);
        GW_WorkoutViewActivity activity = controller.get();
        runUntil(() -> playButton(activity).isChecked(), 10000);

        playButton(activity).performClick();
        runUntil(() -> activity.getAudioQueue().isPaused(), 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());

        playButton(activity).performClick();
        runUntil(() -> activity.getAudioQueue().isPlaying(), 5000);

        activity.findViewById(R.id.menu_btn).performClick();
        ServerSession.idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.workout_contanier);
        assertTrue(settings instanceof GW_WorkoutSettingsFrag);
        activity.endWorkout();
    }

    // ---------------------------------------------------------------- E7, E8, F1, F2, F6

    @Test
    public void e7_workoutFinishingInTheBackgroundPostsTheCompletedNotification() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 2);
        controller.pause().stop();

        runUntil(() -> completionFragment(controller.get()) != null, 20000);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void e8_f1_f2_finishSavesTheResultUploadsItAndReturnsToThePlanTab() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 2);
        GW_WorkoutViewActivity activity = controller.get();
        runUntil(() -> completionFragment(activity) != null && completionFragment(activity).getView() != null, 20000);
        int completedId = activity.getCurrentWorkoutTemplate().getCompletedWorkout().id;

        completionFragment(activity).getView().findViewById(R.id.finished_button).performClick();
        ServerSession.idle();

        // E8: back on the main screen, plan tab
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(GW_MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(R.string.plan_title, main.getIntExtra(MainActivity.KEY_TAB_TO_OPEN, 0));
        assertTrue(activity.isFinishing());

        // F1: the finished result is in the database
        CompletedWorkout saved = DBSearchUtils.GetObjectWithID(CompletedWorkout.class, completedId);
        assertTrue(saved.isFinished());

        // F2: the upload service gets the id and the stand-in server stores the workout
        List<Intent> started = session.runApi();
        Intent upload = null;
        for (Intent intent : started)
            if (intent.getComponent().getClassName().equals(WorkoutUploadService.class.getName()))
                upload = intent;
        assertNotNull(upload);
        assertEquals(completedId, upload.getIntArrayExtra(WorkoutUploadService.BACKGROUND_MEDIA_ID_ARRAY_EXTRA)[0]);
        Robolectric.buildIntentService(WorkoutUploadService.class, upload).create().handleIntent();
        session.runApi();
        assertTrue(DBSearchUtils.GetObjectWithID(CompletedWorkout.class, completedId).uploaded);
    }

    @Test
    public void f6_reviewPromptAfterEnoughWorkoutsOpensTheStore() {
        UserPreferences.setShowReviewOnNumberWorkouts(1);
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 2);
        runUntil(() -> completionFragment(controller.get()) != null, 20000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSession.idle();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        assertEquals(BuildConfig.VERSION_NAME, UserPreferences.getLastReviewedVersion());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Opens the program preview the way GenericParentActivity.openWorkoutPreviewActivity does and
     * waits until its start button is shown.
     */
    private GW_WorkoutPreviewActivity openPreview(int routineId) {
        Intent intent = new Intent(app, GW_WorkoutPreviewActivity.class);
        intent.putExtra("extra_routine_id", routineId);
        intent.putExtra("extra_day_num", 1);
        GW_WorkoutPreviewActivity preview = Robolectric.buildActivity(GW_WorkoutPreviewActivity.class, intent).setup().get();
        runUntil(() -> {
            session.runApi();
            View start = preview.findViewById(R.id.start_workout_button);
            return start != null && start.getVisibility() == View.VISIBLE;
        }, 10000);
        return preview;
    }

    /**
     * The workout screen as WorkoutPreviewableBaseActivity.openWorkoutView opens it, with the
     * template's run shortened to the given seconds.
     */
    private ActivityController<GW_WorkoutViewActivity> startWorkout(int templateId, int seconds) {
        ActiveRecordParentObject.getStaticDao(ExecutionSet.class).updateRaw(
                "UPDATE execution_set SET magnitude = ? WHERE id = ?", String.valueOf(seconds / 60.0), String.valueOf(templateId));
        WorkoutTemplate template = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        ((UltraliteFootApplication) app).setCurrentWorkout(template);
        Intent intent = new Intent(app, GW_WorkoutViewActivity.class);
        intent.putExtra("extra_data_template_id", template.id);
        intent.putIntegerArrayListExtra("extra_data_exercise_list", template.getChosenExerciseList());
        intent.putExtra("extra_key_needs_ble_connection", false);
        return Robolectric.buildActivity(GW_WorkoutViewActivity.class, intent).setup();
    }

    private static VisualWorkoutContainerFragment container(WorkoutViewActivity activity) {
        return (VisualWorkoutContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName());
    }

    private static Fragment countdown(WorkoutViewActivity activity) {
        return container(activity).getChildFragmentManager().findFragmentByTag(CardioCountdownFragment.class.getSimpleName());
    }

    private static WorkoutCompletionFragment completionFragment(WorkoutViewActivity activity) {
        Fragment fragment = container(activity).getChildFragmentManager()
                .findFragmentByTag(WorkoutCompletionFragment.class.getSimpleName());
        return fragment instanceof GW_WorkoutCompletionFrag ? (WorkoutCompletionFragment) fragment : null;
    }

    private static CompoundButton playButton(WorkoutViewActivity activity) {
        return activity.findViewById(R.id.play_btn);
    }

    /**
     * The engines count on background threads against the wall clock and hand their results to
     * the main looper, so both clocks move on together here.
     */
    static void runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("condition not reached within " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
