/*
 * Plays workouts from the bundled database under Robolectric with a started ServerSession, and
 * checks what the player shows and does. Each test starts a template by id through
 * session.startWorkout, with a second argument that shortens it, and usually ends it with
 * endWorkout. Because the counting runs on other threads, tests wait with runUntil and a timeout
 * in milliseconds, or with completion, and do not idle once. Outdoor tests bind the
 * LoloLocationService by hand, feed it fixes through the shadow LocationManager, and then read
 * pace, route and the server's journey stats.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.fragments.GW_CardioCountdownFragment;
import com.evsatec.galloway.fragments.GW_WorkoutSettingsFrag;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.CardioCountdownFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.lannorix.jillianmichaels.services.LoloLocationService;
import com.lannorix.jillianmichaels.services.WorkoutUploadService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import standin.maps.StandInGoogleMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lannorix.jillianmichaels.misc.ServerSession.completion;
import static com.lannorix.jillianmichaels.misc.ServerSession.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workout player jobs on the bundled database and stylesheets: the visual sequence, audio cues,
 * a drill played to its end, the cardio countdown with GPS, controls and the settings overlay, and
 * completion in the background. The counting engines run on their own threads against the wall
 * clock, so the workouts are shortened to a few seconds first.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutFlowTest {

    /** Quick Start: one run of 30 minutes, free. */
    private static final int QUICK_START = 2275;
    /** Drills: three 2-minute intervals, one set with multiplier 3. */
    private static final int DRILL = 2165;
    /** Audio Runs: one activity that plays the template's 20-minute stream. */
    private static final int AUDIO_RUN = 23011;

    /**
     * The same application object that Robolectric gives every component, used for permissions,
     * system services and binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSession session;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession().start();
        // Every test uses cardio ratio key 1. averagePaceAtTheWalkSwitchIsTheGpsPace edits the
        // cardio_ratio row with id 1.
        UserPreferences.setUserCardioRatioKey(1);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void stylesheetShowsTheCardioCountdownForTheRun() {
        GW_WorkoutViewActivity activity = session.startWorkout(QUICK_START, 0.5).get();

        // Waits up to 10 s for the countdown fragment to appear inside the visual container.
        runUntil(() -> countdown(activity) != null, 10000);

        assertTrue(countdown(activity) instanceof GW_CardioCountdownFragment);
        // While the countdown shows, the film strip is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.workout_film_strip_container).getVisibility());
        activity.endWorkout();
    }

    @Test
    public void audioQueuePlaysAndTheControllerFollowsItsState() {
        GW_WorkoutViewActivity activity = session.startWorkout(QUICK_START, 0.5).get();

        // The queue has to start playing first, and then the play button must turn checked within
        // a further 5 s to follow it.
        runUntil(() -> activity.getAudioQueue().isPlaying(), 10000);
        runUntil(() -> playButton(activity).isChecked(), 5000);

        activity.endWorkout();
        assertTrue(activity.getAudioQueue().isStopped());
    }

    @Test
    public void drillPlaysEveryPassOfItsSetToTheCompletionScreen() {
        // The second argument is 2/60.0 here, so this run is much shorter than the full drill.
        GW_WorkoutViewActivity activity = session.startWorkout(DRILL, 2 / 60.0).get();

        completion(activity);

        double exerciseTime = activity.getCurrentWorkoutTemplate().getCompletedWorkout().getExerciseTime();
        // The workout must have recorded at least 6.0 of exercise time; the value is put in the
        // message so a shortfall shows how much was recorded.
        assertTrue("exercise time " + exerciseTime, exerciseTime >= 6.0);
    }

    @Test
    public void audioRunPlaysItsStreamToTheCompletionScreen() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener records the shadow of every MediaPlayer built from now on, so the
        // stream's player can be found afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        GW_WorkoutViewActivity activity = session.startWorkout(AUDIO_RUN, 20).get();

        // only the stream's end ends its 20 minutes (the host's player plays it in 300 ms)
        completion(activity);
        String stream = activity.getCurrentWorkoutTemplate().getStreamingURL();
        // At least one recorded player must have the template's streaming URL as its data source.
        assertTrue(players.stream().anyMatch(player -> DataSource.toDataSource(stream).equals(player.getDataSource())));
    }

    @Test
    public void outdoorRunShowsTheGpsSpeedAsCurrentPace() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        GW_WorkoutViewActivity activity = startOutdoorWorkout(QUICK_START, 0.5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_view_bottomsheet).getVisibility());

        // A single fix at 3.0 m/s with 10 m accuracy, stamped with the current time.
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
        // The expected text comes from the same formatter applied to 1.0 m/s, so units and
        // rounding match the screen.
        assertEquals(UtilityMethods.speedStringForSpeedMPS(1.0), currentPace.getText().toString());
        // and the fix starts the route on the outdoor map
        assertEquals(Collections.singletonList(new LatLng(52.37, 4.89)), routeMap(activity).polylines().get(0).getPoints());
        activity.endWorkout();
    }

    /**
     * At the switch to walking, the average pace of the run so far is its GPS distance over
     * its time; running at 3.3 m/s this is about 8:08 min/mi, however many fixes came in between.
     * Uploaded, the run climbs 40 m: the fixes without altitude count no climb.
     */
    @Test
    public void averagePaceAtTheWalkSwitchIsTheGpsPace() throws Exception {
        // Setting exercise_interval to 10 for cardio ratio 1 makes the run part short enough for
        // the switch to come within the loop's 40 fixes.
        ActiveRecordParentObject.getStaticDao(CardioRatio.class).updateRaw(
                "UPDATE cardio_ratio SET exercise_interval = ? WHERE id = ?", "10", "1");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        GW_WorkoutViewActivity activity = startOutdoorWorkout(QUICK_START, 0.5);
        TextView average = activity.findViewById(R.id.average_pace_text);
        String before = average.getText().toString();

        long start = System.currentTimeMillis();
        // The loop feeds fixes until the average pace text changes, which marks the walk switch,
        // and fails after 40 fixes.
        for (int i = 0; average.getText().toString().equals(before); i++) {
            assertTrue("no walk switch", i < 40);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Latitude grows by the distance covered at 3.3 m/s since start, using about 111,320 m
            // per degree. After 2 s that is 6.6 m, or about 0.0000593 degrees.
            fix.setLatitude(52.37 + 3.3 * (System.currentTimeMillis() - start) / 1000.0 / 111_320.0);
            fix.setLongitude(4.89);
            fix.setSpeed(3.3f);
            fix.setAccuracy(2f);
            // Only even-numbered fixes carry an altitude: 100 on the first and 140 after that,
            // which is the 40 m climb checked at the end.
            if (i % 2 == 0)
                fix.setAltitude(i == 0 ? 100 : 140);
            fix.setTime(System.currentTimeMillis());
            // the updates are requested at most every 2.5 s of the fixes' own clock
            fix.setElapsedRealtimeNanos((i + 1) * 2_600_000_000L);
            shadowOf(locationManager).simulateLocation(fix);
            // Half a second of wall clock passes between fixes, and runUntil gives up after 2 s.
            long next = System.currentTimeMillis() + 500;
            runUntil(() -> System.currentTimeMillis() >= next, 2000);
        }

        // The pace text is split on colon and space, so "8:08 min/mi" gives 8 and 08, which is 488
        // s. The accepted range of 480 to 540 s is 8:00 to 9:00.
        String[] pace = average.getText().toString().split("[: ]");
        int seconds = Integer.parseInt(pace[0]) * 60 + Integer.parseInt(pace[1]);
        assertTrue(average.getText().toString(), seconds >= 480 && seconds <= 540);
        activity.endWorkout();
        // Of the service intents that runApi returns, only the upload service's are run. Each one
        // is run by building the IntentService and calling handleIntent directly.
        for (Intent service : session.runApi())
            if (service.getComponent().getClassName().equals(WorkoutUploadService.class.getName()))
                Robolectric.buildIntentService(WorkoutUploadService.class, service).create().handleIntent();
        assertEquals(40, new JSONObject(session.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null)
                .getJsonResponseString()).getJSONObject("workout_stats").getInt("vertical_distance_count"));
    }

    @Test
    public void playPauseAndTheSettingsOverlay() {
        GW_WorkoutViewActivity activity = session.startWorkout(QUICK_START, 0.5).get();
        // The play button turning checked marks that playback has begun before the test pauses it.
        runUntil(() -> playButton(activity).isChecked(), 10000);

        playButton(activity).performClick();
        // A second click pauses the queue, and the stop button then becomes visible.
        runUntil(() -> activity.getAudioQueue().isPaused(), 5000);
        ServerSession.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());

        playButton(activity).performClick();
        runUntil(() -> activity.getAudioQueue().isPlaying(), 5000);

        activity.findViewById(R.id.menu_btn).performClick();
        ServerSession.idle();
        // The menu button puts the settings fragment into the workout_contanier view.
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.workout_contanier);
        assertTrue(settings instanceof GW_WorkoutSettingsFrag);
        activity.endWorkout();
    }

    @Test
    public void workoutFinishingInTheBackgroundPostsTheCompletedNotification() {
        // Posting notifications needs this permission on newer SDK levels, or no notification
        // would appear.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<GW_WorkoutViewActivity> controller = session.startWorkout(QUICK_START, 2 / 60.0);
        // Pausing and stopping put the activity in the background before the workout runs to its
        // end.
        controller.pause().stop();

        completion(controller.get());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification is posted for the finished workout.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // the run is saved under what the user did, the exercise's name
        assertEquals("Galloway - Run", controller.get().getCurrentWorkoutTemplate().getCompletedWorkout()
                .orderedCompletedActivities().get(0).exerciseName);
    }

    // ---------------------------------------------------------------- helpers

    /** The workout outdoors, as started once location is granted and on, with GPS tracking bound. */
    private GW_WorkoutViewActivity startOutdoorWorkout(int templateId, double minutes) {
        // Marks the workout as outdoors, so the player shows the map sheet and uses GPS.
        UserPreferences.setOutdoorSelected(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric runs no bound service by itself: bindService gets the real service's binder
        Intent bind = new Intent(app, LoloLocationService.class);
        // create() runs the service's onCreate. Its onBind binder is what bindService hands to the
        // activity for this exact intent.
        LoloLocationService service = Robolectric.buildService(LoloLocationService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LoloLocationService.class), service.onBind(bind));

        GW_WorkoutViewActivity activity = session.startWorkout(templateId, minutes).get();
        // Waits up to 10 s until the activity exposes a speed subject, then idles once so the
        // views are updated.
        runUntil(() -> activity.getSpeedSubject() != null, 10000);
        ServerSession.idle();
        return activity;
    }

    private static VisualWorkoutContainerFragment container(WorkoutViewActivity activity) {
        // The container fragment is looked up by the simple name of its class, used as the tag.
        return (VisualWorkoutContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName());
    }

    private static Fragment countdown(WorkoutViewActivity activity) {
        // The countdown lives in the container's child fragment manager. This returns null until
        // the countdown has been added.
        return container(activity).getChildFragmentManager().findFragmentByTag(CardioCountdownFragment.class.getSimpleName());
    }

    /** The map the outdoor map sheet draws on (the Maps stand-in's, standin.maps). */
    private static StandInGoogleMap routeMap(WorkoutViewActivity activity) {
        Fragment mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map_view);
        SupportMapFragment mapFragment = (SupportMapFragment) mapView.getChildFragmentManager().findFragmentById(R.id.google_map);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync delivers the map to a callback. The one-element array holds it, and idle()
        // lets the callback run before the array is read.
        mapFragment.getMapAsync(ready -> map[0] = ready);
        ServerSession.idle();
        // Shadow.extract returns the shadow attached to that GoogleMap, whose polylines the route
        // check reads.
        return Shadow.extract(map[0]);
    }

    private static CompoundButton playButton(WorkoutViewActivity activity) {
        return activity.findViewById(R.id.play_btn);
    }
}
