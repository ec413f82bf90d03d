package com.lannorix.jillianmichaels.ultralitefoot;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.fragments.GW_CardioCountdownFragment;
import com.evsatec.galloway.fragments.GW_WorkoutCompletionFrag;
import com.evsatec.galloway.fragments.GW_WorkoutSettingsFrag;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.CardioCountdownFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutCompletionFragment;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.services.LoloLocationService;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;

import standin.maps.StandInGoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workout player jobs on the bundled database and stylesheets: the visual sequence (E1), audio
 * cues (E2), a timed run to its end (E3), the cardio countdown with GPS (E4), controls and the
 * settings overlay (E6), completion in the background (E7) and return to main (E8). The counting
 * engines run on their own threads against the wall clock, so the workouts are shortened to a few
 * seconds first.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutFlowTest {

    /** Quick Start: one run of 30 minutes, free. */
    private static final int QUICK_START = 2275;
    /** Drills: three 2-minute intervals, one set with multiplier 3. */
    private static final int DRILL = 2165;
    /** Audio Runs: one activity that plays the template's 20-minute stream. */
    private static final int AUDIO_RUN = 23011;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSession session;
    private final List<ActivityController<GW_WorkoutViewActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        clearEngine();
        giveMediaDurations(app);
        session = new ServerSession().start();
        UserPreferences.setUserCardioRatioKey(1);
        UserPreferences.setOutdoorSelected(false);
        UserPreferences.setShowReviewOnNumberWorkouts(100);
    }

    @After
    public void tearDown() {
        for (ActivityController<GW_WorkoutViewActivity> controller : started) {
            if (!controller.get().getAudioQueue().isStopped())
                controller.get().getAudioQueue().stop();
            Lifecycle.State state = controller.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED))
                controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED))
                controller.stop();
            controller.destroy();
        }
        clearEngine();
        session.stop();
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
        // the run is saved under what the user did, the exercise's name
        assertEquals("Galloway - Run", workout.getCompletedWorkout().orderedCompletedActivities().get(0).exerciseName);
    }

    @Test
    public void e2_audioRunPlaysItsStreamToTheCompletionScreen() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(AUDIO_RUN, 1200);

        // only the stream's end ends its 20 minutes (the host's player plays it in 300 ms)
        runUntil(() -> completionFragment(controller.get()) != null, 20000);
        String stream = controller.get().getCurrentWorkoutTemplate().getStreamingURL();
        assertTrue(players.stream().anyMatch(player -> DataSource.toDataSource(stream).equals(player.getDataSource())));
    }

    @Test
    public void e3_drillPlaysEveryPassOfItsSetToTheCompletionScreen() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(DRILL, 2);

        runUntil(() -> completionFragment(controller.get()) != null, 30000);

        double exerciseTime = controller.get().getCurrentWorkoutTemplate().getCompletedWorkout().getExerciseTime();
        assertTrue("exercise time " + exerciseTime, exerciseTime >= 6.0);
    }

    @Test
    public void e4_outdoorRunShowsTheGpsSpeedAsCurrentPace() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        GW_WorkoutViewActivity activity = startOutdoorWorkout(QUICK_START, 30);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_view_bottomsheet).getVisibility());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setSpeed(3.0f);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        ServerSession.idle();

        // the service smooths the speed: the first fix counts for a third of it
        TextView currentPace = activity.findViewById(R.id.current_pace_text);
        assertEquals(UtilityMethods.speedStringForSpeedMPS(1.0), currentPace.getText().toString());
        // and the fix starts the route on the outdoor map
        assertEquals(Collections.singletonList(new LatLng(52.37, 4.89)), routeMap(activity).polylines().get(0).getPoints());
        activity.endWorkout();
    }

    /**
     * E4: at the switch to walking, the average pace of the run so far is its GPS distance over
     * its time; running at 3.3 m/s this is about 8:08 min/mi, however many fixes came in between.
     */
    @Test
    public void e4_averagePaceAtTheWalkSwitchIsTheGpsPace() {
        ActiveRecordParentObject.getStaticDao(CardioRatio.class).updateRaw(
                "UPDATE cardio_ratio SET exercise_interval = ? WHERE id = ?", "10", "1");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        GW_WorkoutViewActivity activity = startOutdoorWorkout(QUICK_START, 30);
        TextView average = activity.findViewById(R.id.average_pace_text);
        String before = average.getText().toString();

        long start = System.currentTimeMillis();
        for (int i = 0; average.getText().toString().equals(before); i++) {
            assertTrue("no walk switch", i < 40);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.37 + 3.3 * (System.currentTimeMillis() - start) / 1000.0 / 111_320.0);
            fix.setLongitude(4.89);
            fix.setSpeed(3.3f);
            fix.setAccuracy(2f);
            fix.setTime(System.currentTimeMillis());
            // the updates are requested at most every 2.5 s of the fixes' own clock
            fix.setElapsedRealtimeNanos((i + 1) * 2_600_000_000L);
            shadowOf(locationManager).simulateLocation(fix);
            long next = System.currentTimeMillis() + 500;
            runUntil(() -> System.currentTimeMillis() >= next, 2000);
        }

        String[] pace = average.getText().toString().split("[: ]");
        int seconds = Integer.parseInt(pace[0]) * 60 + Integer.parseInt(pace[1]);
        assertTrue(average.getText().toString(), seconds >= 480 && seconds <= 540);
        activity.endWorkout();
    }

    @Test
    public void e6_playPauseAndTheSettingsOverlay() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 30);
        GW_WorkoutViewActivity activity = controller.get();
        runUntil(() -> playButton(activity).isChecked(), 10000);

        playButton(activity).performClick();
        runUntil(() -> activity.getAudioQueue().isPaused(), 5000);
        ServerSession.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());

        playButton(activity).performClick();
        runUntil(() -> activity.getAudioQueue().isPlaying(), 5000);

        activity.findViewById(R.id.menu_btn).performClick();
        ServerSession.idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.workout_contanier);
        assertTrue(settings instanceof GW_WorkoutSettingsFrag);
        activity.endWorkout();
    }

    // ---------------------------------------------------------------- E7, E8

    @Test
    public void e7_workoutFinishingInTheBackgroundPostsTheCompletedNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 2);
        controller.pause().stop();

        runUntil(() -> completionFragment(controller.get()) != null, 20000);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void e8_finishOnTheCompletionScreenReturnsToThePlanTab() {
        ActivityController<GW_WorkoutViewActivity> controller = startWorkout(QUICK_START, 2);
        GW_WorkoutViewActivity activity = controller.get();
        runUntil(() -> completionFragment(activity) != null && completionFragment(activity).getView() != null, 20000);

        completionFragment(activity).getView().findViewById(R.id.finished_button).performClick();
        ServerSession.idle();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(GW_MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(R.string.plan_title, main.getIntExtra(MainActivity.KEY_TAB_TO_OPEN, 0));
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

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
        ActivityController<GW_WorkoutViewActivity> controller = Robolectric.buildActivity(GW_WorkoutViewActivity.class, intent);
        started.add(controller);
        return controller.setup();
    }

    /** The workout outdoors, as started once location is granted and on, with GPS tracking bound. */
    private GW_WorkoutViewActivity startOutdoorWorkout(int templateId, int seconds) {
        UserPreferences.setOutdoorSelected(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric runs no bound service by itself: bindService gets the real service's binder
        Intent bind = new Intent(app, LoloLocationService.class);
        LoloLocationService service = Robolectric.buildService(LoloLocationService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LoloLocationService.class), service.onBind(bind));

        GW_WorkoutViewActivity activity = startWorkout(templateId, seconds).get();
        runUntil(() -> activity.getSpeedSubject() != null, 10000);
        ServerSession.idle();
        return activity;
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

    /** The map the outdoor map sheet draws on (the Maps stand-in's, standin.maps). */
    private static StandInGoogleMap routeMap(WorkoutViewActivity activity) {
        Fragment mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map_view);
        SupportMapFragment mapFragment = (SupportMapFragment) mapView.getChildFragmentManager().findFragmentById(R.id.google_map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        ServerSession.idle();
        return Shadow.extract(map[0]);
    }

    private static CompoundButton playButton(WorkoutViewActivity activity) {
        return activity.findViewById(R.id.play_btn);
    }

    /**
     * Robolectric's media player plays every clip as 300 ms long, except the engine's looping
     * background tone (asset 20hz.mp3): Robolectric schedules a looping player's next round twice
     * each time it comes round, which soon floods the player's looper, so the tone is made longer
     * than any test. Assets are stored uncompressed in the resources apk, so an asset's descriptor
     * is told apart by its offset there.
     */
    static void giveMediaDurations(Application app) {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource tone;
        try {
            tone = DataSource.toDataSource("asset@" + app.getAssets().openFd("20hz.mp3").getStartOffset());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(source.equals(tone) ? 3_600_000 : 300, 0));
    }

    /**
     * On a device each test's app would start in a new process; the engine's process-wide worker
     * thread, UI event queue and cached database objects are cleared here so that nothing of one
     * test's workout runs on in the next.
     */
    static void clearEngine() {
        BackgroundWorkerThread.releaseBackgroundWorker();
        ReflectionHelpers.setStaticField(EventProcessingQueue.class, "_queue", null);
        ActiveRecordParentObject.clearAllStaticDao();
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
