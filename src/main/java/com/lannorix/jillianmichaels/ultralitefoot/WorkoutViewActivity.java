/*
 * onCreate loads the workout, gives it a new AudioQueue, subscribes to that queue's playback state
 * on the main looper and adds the four fragments; fragments implementing WorkoutTransportCallbacks
 * are collected anew each time the workout starts, plays or completes. The first play press calls
 * initWorkout on them and starts the template; later presses, intensity changes and film strip
 * jumps are posted as events on the shared EventProcessingQueue instead of being called on the
 * template. Leaving goes through the exit dialog, which either hands off to the completion screen
 * or calls endWorkout and returnToMainActivity. The location service is bound only in
 * startLocationUpdates and unbound on finish or at the end of the workout.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.FilmStripFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutProgressFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutStartControllerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutTransportCallbacks;
import com.lannorix.jillianmichaels.fragments.audioWorkoutFragments.AudioWorkoutStartControllerFragment;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.services.LoloLocationService;
import com.zalriro.trampoline.ble.bleserver.BleManager;
import com.evsatec.galloway.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Workout player. It hosts the visual workout, the progress bar, the film strip and the controller
 * bar, owns the AudioQueue the template speaks through and turns the user's controls into UI
 * events for the running stylesheet object. It also binds the location service in outdoor mode,
 * ends the workout (upload of the result) and returns to the main screen. The project ships no
 * background music, so the music button stays hidden and no track plays.
 * <p>
 * The workout comes from UltraliteFootApplication.getCurrentWorkout(), or from the database by the
 * extra_data_template_id extra when the application holds another one.
 */
public class WorkoutViewActivity extends BaseActivity implements WorkoutTemplateDisplayActivity {

    private static final String TAG = WorkoutViewActivity.class.getSimpleName();

    /**
     * Used only when greater than 0 and different from the id of the workout the application
     * holds; the default -1 keeps the application's workout.
     */
    public static final String EXTRA_DATA_TEMPLATE_ID = "extra_data_template_id";
    /**
     * Integer exercise ids handed to setChosenExercises; a missing or empty list leaves the
     * template's own choice.
     */
    public static final String EXTRA_DATA_EXERCISE_LIST = "extra_data_exercise_list";
    /**
     * Only decides whether a warning toast appears when no BLE device is known; the workout is
     * loaded and shown either way.
     */
    public static final String EXTRA_KEY_NEEDS_BLE_CONNECTION = "extra_key_needs_ble_connection";

    /**
     * After "Not now" the review is asked again this many completed workouts later.
     */
    private static final int REVIEW_REMIND_AFTER_WORKOUTS = 5;
    /**
     * How long re-shown system bars stay before hideSystemUIButtons runs again.
     */
    private static final long SYSTEM_UI_HIDE_DELAY_MS = 3000;

    /**
     * Set once in onCreate; endWorkout clears the application's reference but this one stays.
     */
    protected WorkoutTemplate currentWorkout;

    private AudioQueue audioQueue;
    /**
     * Disposed in onDestroy so the queue no longer calls into a destroyed activity.
     */
    private Disposable playbackStateSub;
    /**
     * Tells the first play press, which starts the workout, from later presses, which pause or
     * resume it.
     */
    private boolean workoutStarted;
    private boolean needsBleConnection;

    private View musicBtn;
    private View sideButtons;
    private View filmStripContainer;
    private View progressContainer;
    private View controllerContainer;

    /**
     * Taken from bindService's result and cleared only in stopLocationUpdates, so binding and
     * unbinding each happen once per binding.
     */
    private boolean isLocationServiceBound;
    private LoloLocationService locationService;
    /**
     * Null until the service connects; handed out as is by getSpeedSubject.
     */
    private Observable<Location> speedSubject;
    private BroadcastReceiver unreliableLocationReceiver;

    private final ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Publishers are created before the observables are read, and location updates start
            // only after both streams have been handed on to the workout and this activity.
            LoloLocationService.LoloBinder binder = (LoloLocationService.LoloBinder) service;
            binder.instantiatePublishers();
            locationService = binder.getService();
            onLocationObservableReceived(binder.getLocationObservable());
            onSpeedObservableReceived(binder.getSpeedObservable());
            locationService.startLocationUpdates(e -> Log.e(TAG, "Location settings not satisfied: " + e.getMessage()));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; isLocationServiceBound stays set, so
            // stopLocationUpdates still unbinds.
            locationService = null;
        }
    };

    /* Listener targets: each forwards to the instance method doing the work, or does a one-line job here. */

    static void musicButtonClicked(WorkoutViewActivity activity, View view) {
        // Only the selected state of the button flips; with no music nothing else changes.
        view.setSelected(!view.isSelected()); // music muted
    }

    static void systemUiVisibilityChanged(WorkoutViewActivity activity, int visibility) {
        activity.onSystemUiVisibilityChanged(visibility);
    }

    static void exitEndClicked(WorkoutViewActivity activity, DialogInterface dialog, int which) {
        activity.onExitWorkoutConfirmed(dialog);
    }

    static void exitContinueClicked(WorkoutViewActivity activity, DialogInterface dialog, int which) {
        activity.onExitWorkoutCancelled(dialog);
    }

    /**
     * Starts the player the prepared callback supplies; the other player argument is left alone.
     */
    static void startPreparedPlayer(WorkoutViewActivity activity, MediaPlayer player, MediaPlayer preparedPlayer) {
        preparedPlayer.start();
    }

    static void releasePlayer(WorkoutViewActivity activity, MediaPlayer player) {
        player.release();
    }

    static void playbackStateChanged(WorkoutViewActivity activity, AudioQueue.MediaPlaybackState state) {
        activity.onPlaybackStateChanged(state);
    }

    static void playbackStateFailed(WorkoutViewActivity activity, Throwable error) {
        activity.onPlaybackStateError(error);
    }

    static void playbackStateCompleted(WorkoutViewActivity activity) {
        activity.onPlaybackStateCompleted();
    }

    static void audioFocusChanged(WorkoutViewActivity activity, int focusChange) {
        // no music to duck or pause
    }

    static void intensityUpClicked(WorkoutViewActivity activity, View view) {
        activity.increaseIntensity();
    }

    static void intensityDownClicked(WorkoutViewActivity activity, View view) {
        activity.decreaseIntensity();
    }

    static void intensityClicked(WorkoutViewActivity activity, View view) {
        activity.showIntensityDialog();
    }

    static void reviewRateClicked(WorkoutViewActivity activity, DialogInterface dialog, int which) {
        activity.onRateAppClicked(dialog);
    }

    static void reviewLaterClicked(WorkoutViewActivity activity, DialogInterface dialog, int which) {
        activity.onReviewLaterClicked(dialog);
    }

    /* Hooks ------------------------------------------------------------- */

    protected Class getMainActivityClass() {
        // Target of returnToMainActivity; a subclass can return a different screen here.
        return MainActivity.class;
    }

    protected int getOrientationToBe() {
        // Requested in onCreate before the layout is set.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    protected View.OnSystemUiVisibilityChangeListener getSystemUIVisibilityChangeListener() {
        return new WorkoutViewSystemUiListener(this);
    }

    protected VisualWorkoutContainerFragment getVisualWorkoutContainerFragmentInstance() {
        return VisualWorkoutContainerFragment.newInstance();
    }

    protected WorkoutStartControllerFragment getWorkoutStartControllerFragmentInstance() {
        // Called only from onCreate after the null check, so currentWorkout is loaded here;
        // audio-only templates get the audio controller.
        return currentWorkout.isAudioOnlyWorkout()
                ? new AudioWorkoutStartControllerFragment()
                : new WorkoutStartControllerFragment();
    }

    protected void performActionOnUnreliableLocUpdate(Intent intent) {
        // Runs for every ACTION_NO_LOC_UPDATE broadcast received, so each one shows its own toast.
        Toast.makeText(getApplicationContext(), R.string.workout_view_no_gps, Toast.LENGTH_LONG).show();
    }

    protected void setWorkoutControllerLayoutRulesForCardio(RelativeLayout.LayoutParams layoutParams) {
        // A subclass may set other rules; unlockViewFromCardioWorkouts removes CENTER_HORIZONTAL
        // and zeroes the bottom margin when it undoes the cardio layout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    protected void showIntensityDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.workout_view_intensity_dialog_title)
                .setPositiveButton(R.string.workout_view_intensity_up, (dialog, which) -> increaseIntensity())
                .setNegativeButton(R.string.workout_view_intensity_down, (dialog, which) -> decreaseIntensity())
                .show();
    }

    protected void onLocationObservableReceived(Observable<Location> locationSub) {
        // Without a loaded workout the location stream is ignored.
        if (currentWorkout != null) {
            currentWorkout.setLocationObservable(locationSub);
        }
    }

    protected void onSpeedObservableReceived(Observable<Location> speedSub) {
        speedSubject = speedSub;
    }

    /* Lifecycle ----------------------------------------------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated for the requested orientation.
        setRequestedOrientation(getOrientationToBe());
        setContentView(R.layout.activity_workout_view);

        currentWorkout = loadCurrentWorkout();
        // Finishing here comes before the audio queue, the receiver and the fragments exist, which
        // is why onDestroy checks each of them for null.
        if (currentWorkout == null) {
            Log.e(TAG, "No workout to play");
            finish();
            return;
        }

        needsBleConnection = getIntent().getBooleanExtra(EXTRA_KEY_NEEDS_BLE_CONNECTION, false);
        // Only a toast is shown when the BLE device is missing; the workout still continues to
        // load.
        if (needsBleConnection && BleManager.getInstance().getMyBleDevice() == null) {
            Toast.makeText(getApplicationContext(), R.string.workout_view_ble_not_connected, Toast.LENGTH_LONG).show();
        }

        // Keeps the screen on for as long as this window shows, since the user is exercising and
        // not touching the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The listener is set before the bars are hidden, so a later user swipe that shows them is
        // caught and hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(getSystemUIVisibilityChangeListener());
        hideSystemUIButtons();

        audioQueue = new AudioQueue();
        currentWorkout.setAudioQueue(audioQueue);
        // Loads the template's stylesheet; without it the template finishes as soon as it starts.
        currentWorkout.setupWithParent(null);
        // Playback state is observed on the main looper because the consumers touch fragments; an
        // error or completion of the stream ends this subscription for good.
        playbackStateSub = audioQueue.playbackStatePublishSubject
                .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                .subscribe(new WorkoutViewPlaybackStateConsumer(this),
                        new WorkoutViewPlaybackErrorConsumer(this),
                        new WorkoutViewPlaybackCompleteAction(this));

        musicBtn = findViewById(R.id.workout_music_btn);
        sideButtons = findViewById(R.id.workout_side_buttons);
        filmStripContainer = findViewById(R.id.workout_film_strip_container);
        progressContainer = findViewById(R.id.workout_progress_container);
        controllerContainer = findViewById(R.id.workout_controller_container);

        musicBtn.setOnClickListener(new WorkoutViewMusicButtonListener(this));
        findViewById(R.id.workout_intensity_up_btn).setOnClickListener(new WorkoutViewIntensityUpListener(this));
        findViewById(R.id.workout_intensity_down_btn).setOnClickListener(new WorkoutViewIntensityDownListener(this));
        findViewById(R.id.workout_intensity_btn).setOnClickListener(new WorkoutViewIntensityListener(this));

        // Hidden at once because no music ships; lockViewForCardioWorkouts hides it again, and the
        // unlock does not show it.
        hideMusicButton();

        unreliableLocationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                performActionOnUnreliableLocUpdate(intent);
            }
        };
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the receiver is unregistered
        // in onDestroy.
        ContextCompat.registerReceiver(this, unreliableLocationReceiver,
                new IntentFilter(LoloLocationService.ACTION_NO_LOC_UPDATE), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Fragments come back by themselves after a recreation. The visual container goes first so
        // it listens to the stylesheet before the controller starts the workout.
        if (savedInstanceState == null) {
            // One transaction adds all four fragments together; the tags are how
            // onExitWorkoutConfirmed finds the visual container later.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.workout_visual_container, getVisualWorkoutContainerFragmentInstance(),
                            VisualWorkoutContainerFragment.class.getSimpleName())
                    .add(R.id.workout_progress_container, WorkoutProgressFragment.newInstance(),
                            WorkoutProgressFragment.class.getSimpleName())
                    .add(R.id.workout_film_strip_container, FilmStripFragment.instance(),
                            FilmStripFragment.class.getSimpleName())
                    .add(R.id.workout_controller_container, getWorkoutStartControllerFragmentInstance(),
                            WorkoutStartControllerFragment.class.getSimpleName())
                    .commit();
        }
    }

    private WorkoutTemplate loadCurrentWorkout() {
        UltraliteFootApplication application = (UltraliteFootApplication) getApplication();
        WorkoutTemplate workout = application.getCurrentWorkout();
        int templateId = getIntent().getIntExtra(EXTRA_DATA_TEMPLATE_ID, -1);
        // Example: the application holds template 7 and the intent asks for 9, so 9 is read from
        // the database and stored in the application; asking for 7 keeps the held object with its
        // state.
        if (templateId > 0 && (workout == null || workout.id != templateId)) {
            workout = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
            if (workout != null) {
                // The application keeps the old workout when the lookup returns null, while this
                // method returns null and onCreate finishes.
                application.setCurrentWorkout(workout);
            }
        }
        ArrayList<Integer> exerciseList = getIntent().getIntegerArrayListExtra(EXTRA_DATA_EXERCISE_LIST);
        // The chosen exercises are applied to whichever workout was picked, the held one or the
        // freshly loaded one.
        if (workout != null && exerciseList != null && !exerciseList.isEmpty()) {
            workout.setChosenExercises(exerciseList);
        }
        return workout;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the exit dialog.
        exitWorkout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription and the receiver go on every destroy, recreations included; location
        // and audio stop only when the activity is finishing.
        if (playbackStateSub != null && !playbackStateSub.isDisposed()) {
            playbackStateSub.dispose();
        }
        if (unreliableLocationReceiver != null) {
            unregisterReceiver(unreliableLocationReceiver);
            unreliableLocationReceiver = null;
        }
        if (isFinishing()) {
            stopLocationUpdates();
            if (audioQueue != null && !audioQueue.isStopped()) {
                audioQueue.stop();
            }
        }
    }

    /**
     * True while the workout screen is on screen (between onStart and onStop).
     */
    public boolean isVisible() {
        return isRunning;
    }

    /* WorkoutTemplateDisplayActivity ---------------------------------------- */

    /**
     * The first press starts the workout; later presses pause and resume it through the running
     * stylesheet object.
     */
    @Override
    public void workoutPlayButtonClicked() {
        // The callbacks get initWorkout before the template starts, so they are set up when the
        // first events of the workout arrive.
        if (!workoutStarted) {
            workoutStarted = true;
            for (WorkoutTransportCallbacks callbacks : getTransportCallbacks()) {
                callbacks.initWorkout(currentWorkout);
            }
            currentWorkout.start();
        } else if (audioQueue.isPlaying()) {
            postUIEvent(EventProcessingQueue.UIEventType.PAUSE, null);
        } else {
            postUIEvent(EventProcessingQueue.UIEventType.PLAY, null);
        }
    }

    @Override
    public void skipToActivity(WorkoutActivity activity) {
        // The target activity travels with the event; the switch itself happens in the stylesheet
        // object.
        postUIEvent(EventProcessingQueue.UIEventType.SWITCH_ACTIVITY, activity);
    }

    /**
     * Tears the workout down and hands the result on for upload. The completion screen calls this
     * before it leaves the workout screen.
     */
    @Override
    public void endWorkout() {
        if (currentWorkout != null) {
            // Order: callbacks hear of the completion, an unfinished template is terminated, the
            // queue stops, the result is uploaded, and the application's workout is cleared so the
            // next screen loads afresh.
            for (WorkoutTransportCallbacks callbacks : getTransportCallbacks()) {
                callbacks.workoutCompleted(currentWorkout);
            }
            if (!currentWorkout.isFinished()) {
                currentWorkout.terminate();
            }
            if (audioQueue != null && !audioQueue.isStopped()) {
                audioQueue.stop();
            }
            currentWorkout.uploadCompletedWorkout();
            ((UltraliteFootApplication) getApplication()).setCurrentWorkout(null);
        }
        // Runs even without a workout; the bound flag makes it do nothing when no service is
        // bound.
        stopLocationUpdates();
    }

    /**
     * Asks before leaving a running workout. The workout is paused while the question is open.
     */
    @Override
    public void exitWorkout() {
        // Only a playing workout is paused and marked for resume, so Continue never starts a
        // workout the user had already paused.
        if (audioQueue != null && audioQueue.isPlaying()) {
            postUIEvent(EventProcessingQueue.UIEventType.PAUSE, null);
            resumeAfterExitDialog = true;
        }
        // Not cancelable, so one of the two buttons always runs and resumeAfterExitDialog is
        // always settled.
        new AlertDialog.Builder(this)
                .setTitle(R.string.workout_view_exit_title)
                .setMessage(R.string.workout_view_exit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.workout_view_exit_end, new WorkoutViewExitEndListener(this))
                .setNegativeButton(R.string.workout_view_exit_continue, new WorkoutViewExitContinueListener(this))
                .show();
    }

    /**
     * Set only when exitWorkout paused the workout; cleared by either dialog button.
     */
    private boolean resumeAfterExitDialog;

    /**
     * Ends the workout on the completion screen, where the result is saved. Without a visual
     * container the workout is ended and the main screen opened.
     */
    private void onExitWorkoutConfirmed(DialogInterface dialog) {
        dialog.dismiss();
        // Cleared so that nothing later resumes a workout the user chose to end.
        resumeAfterExitDialog = false;
        VisualWorkoutContainerFragment container = (VisualWorkoutContainerFragment) getSupportFragmentManager()
                .findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName());
        // Before the first play press, or without the visual container, there is no completion
        // screen to show, so the workout ends here and the main screen opens without extras.
        if (container != null && workoutStarted) {
            container.onDisplayWorkoutCompletion();
        } else {
            endWorkout();
            returnToMainActivity(null);
        }
    }

    private void onExitWorkoutCancelled(DialogInterface dialog) {
        dialog.dismiss();
        // Resumes only when the dialog itself paused the workout.
        if (resumeAfterExitDialog) {
            resumeAfterExitDialog = false;
            postUIEvent(EventProcessingQueue.UIEventType.PLAY, null);
        }
    }

    @Override
    public WorkoutTemplate getCurrentWorkoutTemplate() {
        return currentWorkout;
    }

    @Override
    public void increaseIntensity() {
        changeIntensityBy(1);
    }

    @Override
    public void decreaseIntensity() {
        changeIntensityBy(-1);
    }

    /**
     * The offset is kept in the user preferences, where an unset offset reads as Long.MIN_VALUE
     * and counts as 0 here.
     */
    private void changeIntensityBy(int delta) {
        // Example: an unset offset reads as Long.MIN_VALUE, becomes 0, and one press up stores 1;
        // a stored 2 with a press down stores 1.
        long offset = UserPreferences.UserIntensityOffset();
        if (offset == Long.MIN_VALUE) {
            offset = 0;
        }
        UserPreferences.setUserIntensityOffset(offset + delta);
        // The event carries no value; the new offset is only in the preferences.
        postUIEvent(EventProcessingQueue.UIEventType.CHANGE_INSTENSITY, null);
    }

    @Override
    public AudioQueue getAudioQueue() {
        return audioQueue;
    }

    private void postUIEvent(EventProcessingQueue.UIEventType type, WorkoutActivity target) {
        // The event goes to the shared queue with no extra payload, and target is null except for
        // SWITCH_ACTIVITY.
        EventProcessingQueue.sharedEventQueue().getEventSubject()
                .onNext(new EventProcessingQueue.EventItem(type, target, null));
    }

    private List<WorkoutTransportCallbacks> getTransportCallbacks() {
        // Built anew from the fragment manager each call, so fragments added or removed since are
        // included or left out; isAdded skips fragments not attached.
        List<WorkoutTransportCallbacks> callbacks = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkoutTransportCallbacks && fragment.isAdded()) {
                callbacks.add((WorkoutTransportCallbacks) fragment);
            }
        }
        return callbacks;
    }

    /* Playback state ------------------------------------------------------- */

    private void onPlaybackStateChanged(AudioQueue.MediaPlaybackState state) {
        // Only PLAYING is acted on, and callbacks that report isSubscribed are skipped, so each of
        // the others hears workoutPlaying from here.
        if (state == AudioQueue.MediaPlaybackState.PLAYING) {
            for (WorkoutTransportCallbacks callbacks : getTransportCallbacks()) {
                if (!callbacks.isSubscribed()) {
                    callbacks.workoutPlaying(currentWorkout);
                }
            }
        }
    }

    private void onPlaybackStateError(Throwable error) {
        // Only logged; after an error the subscription has ended and no more states arrive.
        Log.e(TAG, "Playback state stream failed: " + error.getMessage());
    }

    private void onPlaybackStateCompleted() {
        // Completion of the playback state stream is reported to the callbacks as completion of
        // the workout.
        for (WorkoutTransportCallbacks callbacks : getTransportCallbacks()) {
            callbacks.workoutCompleted(currentWorkout);
        }
    }

    /* Music ----------------------------------------------------------------- */

    /**
     * No music plays, so there is nothing to stop.
     */
    public void stopMusic() {
    }

    public void hideMusicButton() {
        // musicBtn is null when this is called before onCreate has found the views.
        if (musicBtn != null) {
            musicBtn.setVisibility(View.GONE);
        }
    }

    /* Location --------------------------------------------------------------- */

    /**
     * Binds the location service once, in outdoor mode only. Its streams reach the workout through
     * onLocationObservableReceived and onSpeedObservableReceived.
     */
    public void startLocationUpdates() {
        // Repeated calls and indoor mode do nothing.
        if (isLocationServiceBound || !UserPreferences.isOutdoorSelected()) {
            return;
        }
        // bindService's result becomes the bound flag, so a failed bind leaves nothing for
        // stopLocationUpdates to unbind.
        isLocationServiceBound = bindService(new Intent(this, LoloLocationService.class),
                locationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopLocationUpdates() {
        if (isLocationServiceBound) {
            // The service may not have connected yet; then only the binding is undone.
            if (locationService != null) {
                locationService.stopLocationUpdates();
                locationService = null;
            }
            unbindService(locationServiceConnection);
            isLocationServiceBound = false;
        }
    }

    public Observable<Location> getSpeedSubject() {
        return speedSubject;
    }

    /* View state --------------------------------------------------------------- */

    /**
     * Cardio workouts show the countdown full screen: no film strip, no intensity buttons, and
     * the controller bar moved by setWorkoutControllerLayoutRulesForCardio.
     */
    public void lockViewForCardioWorkouts() {
        // The cast assumes the controller container sits in a RelativeLayout, as the layout rules
        // used here require.
        filmStripContainer.setVisibility(View.GONE);
        sideButtons.setVisibility(View.GONE);
        musicBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controllerContainer.getLayoutParams();
        setWorkoutControllerLayoutRulesForCardio(layoutParams);
        controllerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Puts back what lockViewForCardioWorkouts changed.
     */
    public void unlockViewFromCardioWorkouts() {
        filmStripContainer.setVisibility(View.VISIBLE);
        sideButtons.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controllerContainer.getLayoutParams();
        // Undoes the cardio layout field by field rather than restoring saved params, so rules a
        // subclass set elsewhere stay in place.
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.bottomMargin = 0;
        controllerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Audio workouts have no exercises to show or intensities to change.
     */
    public void lockViewForAudioWorkouts() {
        // The controller bar and the music button keep their state here.
        filmStripContainer.setVisibility(View.GONE);
        sideButtons.setVisibility(View.GONE);
    }

    public void hideWorkoutProgressFragment() {
        // Nothing in this class shows the progress container again.
        progressContainer.setVisibility(View.GONE);
    }

    public void hideSystemUIButtons() {
        // Immersive fullscreen: status and navigation bars hide, and the layout keeps the space
        // they would take, so it does not jump when they come back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public void showSystemUIButtons() {
        // Keeps only LAYOUT_STABLE, so the bars come back without the content being laid out
        // again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Bars brought back by the user are hidden again after a short while.
     */
    private void onSystemUiVisibilityChanged(int visibility) {
        // Example: a swipe clears the FULLSCREEN bit, so the bars are hidden again 3000 ms later;
        // a change that keeps the bit set posts nothing.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::hideSystemUIButtons, SYSTEM_UI_HIDE_DELAY_MS);
        }
    }

    /**
     * Film strip tap: offers to jump to the tapped exercise.
     */
    public void showSelectActivityOptionDialog(WorkoutActivity activity) {
        // The negative button has no listener, so cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(activity.exerciseTitle())
                .setPositiveButton(R.string.workout_view_go_to_exercise, (dialog, which) -> skipToActivity(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /* End of workout ------------------------------------------------------------ */

    /**
     * Opens the main screen with the given extras (for example show_generator_with_foam_roller or
     * key_tab_to_open) and closes the workout screen.
     */
    public void returnToMainActivity(Bundle bundle) {
        Intent intent = new Intent(this, getMainActivityClass());
        // CLEAR_TOP with SINGLE_TOP reuses a main screen already in the task, closing screens
        // above it, and hands it the extras through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Asks for a store review once enough workouts are completed, at most once per app version.
     */
    public void checkReviewStatus() {
        // Once the user rated in this app version, no later workout in that version asks again.
        if (BuildConfig.VERSION_NAME.equals(UserPreferences.getLastReviewedVersion())) {
            return;
        }
        // Example: with a threshold of 10 and 7 completed workouts nothing is shown; at 10 or more
        // the dialog appears.
        if (CompletedWorkout.completedWorkouts().size() < UserPreferences.showReviewOnNumberWorkouts()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.workout_view_review_title)
                .setMessage(R.string.workout_view_review_message)
                .setPositiveButton(R.string.workout_view_review_rate, new WorkoutViewReviewRateListener(this))
                .setNegativeButton(R.string.workout_view_review_later, new WorkoutViewReviewLaterListener(this))
                .show();
    }

    private void onRateAppClicked(DialogInterface dialog) {
        dialog.dismiss();
        // The version is recorded before the store opens, so the user is not asked again in this
        // version even if the store cannot be reached.
        UserPreferences.setLastReviewedVersion(BuildConfig.VERSION_NAME);
        try {
            // The market scheme opens the store app; when no app handles it, the store's web page
            // opens in a browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void onReviewLaterClicked(DialogInterface dialog) {
        dialog.dismiss();
        // Example: "Not now" at 12 completed workouts moves the threshold to 17, so
        // checkReviewStatus stays quiet until the 17th.
        UserPreferences.setShowReviewOnNumberWorkouts(
                CompletedWorkout.completedWorkouts().size() + REVIEW_REMIND_AFTER_WORKOUTS);
    }
}
