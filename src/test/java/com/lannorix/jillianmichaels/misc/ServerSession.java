package com.lannorix.jillianmichaels.misc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.fragments.GW_WorkoutCompletionFrag;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutCompletionFragment;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService.WEB_SERVICE_TYPES;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user (signed in, or not yet) against the stand-in server, and the system's part for the API
 * service: the intents the app starts for UltralitefootAPIService (and SubscriptionManagerService)
 * are handed to the services the way the system would run them; and the workout screen as the app
 * opens it.
 */
public class ServerSession {

    public final Application app = RuntimeEnvironment.getApplication();
    /** The API calls the app started, as runApi/runServices ran them. */
    public final List<WEB_SERVICE_TYPES> called = new ArrayList<>();
    private final List<ActivityController<GW_WorkoutViewActivity>> workouts = new ArrayList<>();

    /** Starts the server and points the API service at it, with no one signed in. */
    public ServerSession startSignedOut() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("galloway.server.url", "http://127.0.0.1:" + port + "/");
        return this;
    }

    public ServerSession start() throws Exception {
        startSignedOut();
        Intent signUp = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        signUp.putExtra("json_data", "{\"email\":\"jo@example.com\",\"password\":\"longenough\",\"firstname\":\"Jo\"}");
        UserPreferences.setAuthToken(new JSONObject(call(WEB_SERVICE_TYPES.WS_SIGN_UP, signUp)
                .getJsonResponseString()).getString("client_token"));
        return this;
    }

    /** Ends the workouts started here, then stops the server. */
    public void stop() {
        for (ActivityController<GW_WorkoutViewActivity> controller : workouts) {
            if (!controller.get().getAudioQueue().isStopped())
                controller.get().getAudioQueue().stop();
            Lifecycle.State state = controller.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED))
                controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED))
                controller.stop();
            controller.destroy();
        }
        if (!workouts.isEmpty())
            clearEngine();
        StandInServer.stop();
        System.clearProperty("galloway.server.url");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The workout screen as WorkoutPreviewableBaseActivity.openWorkoutView opens it, with the
     * template's first set shortened to the magnitude (in the set's units: minutes, or quarter
     * miles) and the review prompt put off.
     */
    public ActivityController<GW_WorkoutViewActivity> startWorkout(int templateId, double magnitude) {
        return startWorkout(templateId, magnitude, false);
    }

    /** The same, started as the preview starts it once a needed sensor is connected. */
    public ActivityController<GW_WorkoutViewActivity> startWorkout(int templateId, double magnitude, boolean needsBle) {
        ActiveRecordParentObject.getStaticDao(ExecutionSet.class).updateRaw(
                "UPDATE execution_set SET magnitude = ? WHERE id = ?", String.valueOf(magnitude), String.valueOf(templateId));
        UserPreferences.setShowReviewOnNumberWorkouts(100);
        WorkoutTemplate template = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        ((UltraliteFootApplication) app).setCurrentWorkout(template);
        giveMediaDurations(app);
        Intent intent = new Intent(app, GW_WorkoutViewActivity.class)
                .putExtra("extra_data_template_id", templateId)
                .putIntegerArrayListExtra("extra_data_exercise_list", template.getChosenExerciseList())
                .putExtra("extra_key_needs_ble_connection", needsBle);
        ActivityController<GW_WorkoutViewActivity> controller = Robolectric.buildActivity(GW_WorkoutViewActivity.class, intent);
        workouts.add(controller);
        return controller.setup();
    }

    /** Runs the calculation the preview enqueued, as the system runs a JobIntentService's work. */
    public void runMissingMediaCalculation(int templateId) {
        WorkoutTemplate template = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        Intent work = new Intent(app, MissingMediaCalculatorService.class).setAction("workout_calc")
                .putExtra("workout_template_id", templateId)
                .putExtra("workout_exercise_ids", template.getChosenExerciseList());
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(MissingMediaCalculatorService.class).create().get(),
                "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));
    }

    /** Plays the workout on until its completion screen shows, and returns that screen. */
    public static WorkoutCompletionFragment completion(WorkoutViewActivity activity) {
        Fragment[] done = new Fragment[1];
        runUntil(() -> (done[0] = activity.getSupportFragmentManager()
                .findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName()).getChildFragmentManager()
                .findFragmentByTag(WorkoutCompletionFragment.class.getSimpleName())) instanceof GW_WorkoutCompletionFrag
                && done[0].getView() != null, 30000);
        return (WorkoutCompletionFragment) done[0];
    }

    /**
     * The engines count on background threads against the wall clock and hand their results to
     * the main looper, so both clocks move on together here.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMs) {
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

    /**
     * Robolectric's media player plays every clip as 300 ms long, except the engine's looping
     * background tone (asset 20hz.mp3): Robolectric schedules a looping player's next round twice
     * each time it comes round, which soon floods the player's looper, so the tone is made longer
     * than any test. Assets are stored uncompressed in the resources apk, so an asset's descriptor
     * is told apart by its offset there.
     */
    public static void giveMediaDurations(Application app) {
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
    public static void clearEngine() {
        BackgroundWorkerThread.releaseBackgroundWorker();
        ReflectionHelpers.setStaticField(EventProcessingQueue.class, "_queue", null);
        ActiveRecordParentObject.clearAllStaticDao();
    }

    /**
     * Runs every started API-service intent (also those started while running), delivering the
     * results on the main looper. Other started services are kept and returned.
     */
    public List<Intent> runApi() {
        return run(false);
    }

    /**
     * Runs the started API-service intents and SubscriptionManagerService starts until none is
     * left, and returns the API calls made.
     */
    public List<WEB_SERVICE_TYPES> runServices() {
        int from = called.size();
        run(true);
        return new ArrayList<>(called.subList(from, called.size()));
    }

    private List<Intent> run(boolean subscriptions) {
        List<Intent> others = new ArrayList<>();
        idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            String name = component != null ? component.getClassName() : "";
            if (name.equals(UltralitefootAPIService.class.getName())) {
                called.add(WEB_SERVICE_TYPES.values()[next.getIntExtra("WS_Type", 0)]);
                Robolectric.buildIntentService(UltralitefootAPIService.class, next).create().handleIntent();
            } else if (subscriptions && name.equals(SubscriptionManagerService.class.getName())) {
                Robolectric.buildService(SubscriptionManagerService.class, next).create().startCommand(0, 1);
            } else {
                others.add(next);
                continue;
            }
            idle();
        }
        return others;
    }

    /** Calls the API directly (for reading back what the server keeps). */
    public WebApiResponse call(WEB_SERVICE_TYPES type, String json) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        if (json != null)
            intent.putExtra("json_data", json);
        intent.putExtra("client_token", UserPreferences.getAuthToken());
        return call(type, intent);
    }

    /** Uploads a file the way the app's upload calls do (its path in the given extra). */
    public WebApiResponse upload(WEB_SERVICE_TYPES type, String pathExtra, File file) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        intent.putExtra(pathExtra, file.getAbsolutePath());
        intent.putExtra("client_token", UserPreferences.getAuthToken());
        return call(type, intent);
    }

    /** Creates an account (no one's token sent, so no guest is claimed) and returns the server's answer. */
    public JSONObject createAccount(String email, String password) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        intent.putExtra("json_data", new JSONObject().put("email", email).put("password", password).toString());
        return new JSONObject(call(WEB_SERVICE_TYPES.WS_SIGN_UP, intent).getJsonResponseString());
    }

    private WebApiResponse call(WEB_SERVICE_TYPES type, Intent intent) {
        final WebApiResponse[] out = new WebApiResponse[1];
        intent.putExtra("WS_Type", type.ordinal());
        intent.putExtra("status_reciever", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                out[0] = resultData.getParcelable("web_api_response");
            }
        });
        Robolectric.buildIntentService(UltralitefootAPIService.class, intent).create().handleIntent();
        return out[0];
    }
}
