/*
 * Runs the visual area of a workout screen by subscribing to the shared stylesheet visual-control
 * subject and, for each item, swapping child fragments inside one container view: countdowns, rest
 * views, transitions, video stills, streams and the completion screen. The subscription is created
 * in onCreateView and disposed in onDestroy. Every item received is kept so that
 * onSaveInstanceState can store its event name, object class and id; a recreated view reloads that
 * object from the database and pushes it back onto the same subject. Without saved state it
 * replays the template's last control item or shows the startup screen. While the workout waits
 * for input, a double tap on the root view posts a proceed event.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.fragments.audioWorkoutFragments.AudioStreamWorkoutFragment;
import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.DBObject;
import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.StyleSheetObject;
import com.lannorix.jillianmichaels.model.StylesheetEnumerator;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.lannorix.jillianmichaels.utills.ImageProcessor;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class VisualWorkoutContainerFragment extends Fragment {
    private static final String TAG = "VisualWorkoutContainerFragment";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateView to rebuild the last
     * visual control item after the fragment is recreated.
     */
    private static final String EXTRA_DATA_CURRENT_STYLESHEET_EVENT =
            "com.evsatec.galloway.current_stylesheet_event";
    private static final String EXTRA_DATA_MEME_TYPE_NAME =
            "com.evsatec.galloway.current_meme_type_name";
    private static final String EXTRA_DATA_MEME_ID =
            "com.evsatec.galloway.current_meme_object_id";

    /**
     * Set only when the host is a WorkoutTemplateDisplayActivity, and onCreateView dereferences it
     * without a check, so the fragment must be attached to such an activity before its view is
     * created.
     */
    protected WorkoutTemplateDisplayActivity workoutActivity;
    /**
     * Guards against assigning twice when both onAttach overloads run, and is cleared in onDetach;
     * its main looper is the scheduler the visual-control subscription observes on.
     */
    private Context mContext;

    @Nullable
    private ProgressBar indefiniteProgressBar;

    @Nullable
    private ImageView backgroundImageView;

    /**
     * Last item handled by the subscription, whatever its event, and the source of what
     * onSaveInstanceState persists.
     */
    @Nullable
    private MemeObject.VisualControlItem currentVisualControlItem;

    /**
     * Kept across view recreation so an earlier subscription can be disposed before a new one is
     * made; otherwise each recreated view would add another handler.
     */
    @Nullable
    private Disposable styleSheetObjectSubscriber;

    /**
     * Double taps post a proceed event only while this is true; it is set by a true await-input
     * message and cleared by hideGymUI.
     */
    private boolean isAwaitingUserInput = false;

    /**
     * Stores the same object twice: once as a plain Context for the looper and once with its
     * workout-template type for template access.
     */
    private void attachWorkoutTemplateDisplayActivity(WorkoutTemplateDisplayActivity activity) {
        mContext = (Context) activity;
        workoutActivity = activity;
    }

    /**
     * Builds "<app external files>/.Videos/<fileName>" and returns it only when that file exists;
     * otherwise it returns null, as it also does when the fragment is detached. For template id 12
     * the streaming branch asks for "12-stream.mp4".
     */
    @Nullable
    private String getLocalPathForDVDFile(String fileName) {
        @Nullable Activity activity = getActivity();
        if (activity != null) {
            File file = activity.getExternalFilesDir(".Videos");
            String localPath = file.getAbsolutePath() + File.separator + fileName;
            if (new File(localPath).exists()) {
                return localPath;
            }
        }
        return null;
    }

    /**
     * The arguments bundle is empty; the fragment takes all its state from the host activity and
     * the visual-control subject.
     */
    public static VisualWorkoutContainerFragment newInstance() {
        VisualWorkoutContainerFragment fragment = new VisualWorkoutContainerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * The waiting state is cleared before the event is posted, so a further quick tap cannot post
     * a second proceed event until another await-input message arrives.
     */
    private void onDoubleTapEvent() {
        if (isAwaitingUserInput) {
            hideGymUI();
            final EventProcessingQueue.EventItem eventItem =
                    new EventProcessingQueue.EventItem(
                            EventProcessingQueue.UIEventType.USER_ACTION_TO_PROCEED_RECEIVED,
                            null,
                            null);
            // The proceed event carries no payload: both extra arguments are null.
            EventProcessingQueue.sharedEventQueue().getEventSubject().onNext(eventItem);
        }
    }

    /**
     * A false message only resets the waiting state. A true message installs a fresh double-tap
     * listener on the root view, which also resets the click timing. Without a view, nothing is
     * installed, but the waiting flag is still set.
     */
    protected void onAwaitUserInputEventReceived(boolean isUserInputAwaited) {
        if (!isUserInputAwaited) {
            hideGymUI();
            return;
        }
        isAwaitingUserInput = true;
        @Nullable View view = getView();
        if (view != null) {
            view.setOnClickListener(new DoubleClickListener() {
                @Override
                void onDoubleClick(View view) {
                    onDoubleTapEvent();
                }
            });
        }
    }

    /**
     * Removing the root listener means taps are no longer timed, so a stray double tap after
     * proceeding has no effect.
     */
    protected void hideGymUI() {
        isAwaitingUserInput = false;
        @Nullable View view = getView();
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * Fires onDoubleClick when two clicks on the same view fall less than 300 ms apart. For clicks
     * at 1000 and 1250 ms the gap is 250, so it fires; at 1000 and 1400 ms it does not. A third
     * click 200 ms after the second fires again, because the comparison is always with the
     * previous click.
     */
    private static abstract class DoubleClickListener implements View.OnClickListener {

        private static final int DOUBLE_CLICK_TIME_INTERVAL = 300; //milliseconds

        /**
         * Starts at zero, so the first click is compared against the epoch and can never count as
         * a double click.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_INTERVAL) {
                onDoubleClick(v);
            }
            // Updated on every click, including the one that fired, so timing is always measured
            // from the click just before.
            lastClickTime = clickTime;
        }

        abstract void onDoubleClick(View v);
    }


    /**
     * Ignores any timestamp not greater than -1. If no VideoFragment is installed, the supplied
     * one replaces the container. If one is installed but not streaming, that existing fragment is
     * moved to the timestamp and the supplied one is discarded. If one is installed and already
     * streaming, nothing changes.
     */
    private void startStreaming(VideoFragment videoFragment,
                                double timestamp) {
        if (timestamp > -1) {
            @Nullable VideoFragment videoFragmentAlreadyInstalled =
                    (VideoFragment) getChildFragmentManager()
                            .findFragmentByTag(VideoFragment.class.getSimpleName());
            if (videoFragmentAlreadyInstalled == null) {
                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                        .replace(R.id.visual_frag_container,
                                videoFragment,
                                VideoFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            } else if (!videoFragmentAlreadyInstalled.isStreaming()) {
                videoFragmentAlreadyInstalled.updateStreamingForTimestamp(timestamp);
            }
        }
    }


    /**
     * No-op hook for the trampoline-countdown event; subclasses supply the fragment to show.
     */
    protected void showTrampFrag(@Nullable Activity activity, MemeObject eventObject) {
        // Override in child class
    }

    /**
     * The Activity overload and the Context overload run the same guarded assignment, so the host
     * is captured once whichever of them the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        if (mContext == null && activity instanceof WorkoutTemplateDisplayActivity) {
            attachWorkoutTemplateDisplayActivity((WorkoutTemplateDisplayActivity) activity);
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        if (mContext == null && context instanceof WorkoutTemplateDisplayActivity) {
            attachWorkoutTemplateDisplayActivity((WorkoutTemplateDisplayActivity) context);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Depends on onCreateView having already assigned the progress bar, which the fragment
        // lifecycle guarantees before this callback.
        indefiniteProgressBar.setVisibility(View.GONE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visual_workout_container, container,
                false);

        indefiniteProgressBar = rootView.findViewById(R.id.indefinite_progress_bar);
        backgroundImageView = rootView.findViewById(R.id.backgroundImageView);

        // A subscription left from a previous view of this same instance is disposed first, so
        // each item is handled only once.
        if (styleSheetObjectSubscriber != null && !styleSheetObjectSubscriber.isDisposed()) {
            styleSheetObjectSubscriber.dispose();
        }
        // Items are moved onto the main looper because every branch below runs fragment
        // transactions or touches views.
        styleSheetObjectSubscriber = StyleSheetObject.visualControlSubject
                .observeOn(AndroidSchedulers.from(mContext.getMainLooper()))
                .subscribe(visualControlItem -> {
                    // Stored before any event is matched, so saved state reflects even events that
                    // no branch handles.
                    currentVisualControlItem = visualControlItem;
                    final String event = visualControlItem.getStylesheetEvent();

                    @Nullable Activity activity = getActivity();

                    // Location updates are requested on every item, whatever its event, when the
                    // host is a WorkoutViewActivity.
                    if (activity != null) {
                        if (activity instanceof WorkoutViewActivity) {
                            ((WorkoutViewActivity) activity).startLocationUpdates();
                        }
                    }

                    // Any rest view showing is removed on every item, so a rest overlay never
                    // survives an event change; a displayRestView event therefore removes the old
                    // overlay before adding a new one.
                    @Nullable final RestViewFragment restViewFragment =
                            (RestViewFragment) getChildFragmentManager().findFragmentByTag(
                                    RestViewFragment.class.getSimpleName());

                    if (restViewFragment != null) {
                        getChildFragmentManager()
                                .beginTransaction()
                                .remove(restViewFragment)
                                .commitAllowingStateLoss();
                    }

                    // Events are matched case-insensitively, and only the first matching branch
                    // runs.
                    if (event.equalsIgnoreCase("display_time_countdown")) {
                        if (activity != null) {
                            if (activity instanceof WorkoutViewActivity) {
                                ((WorkoutViewActivity) activity).lockViewForCardioWorkouts();
                            }
                        }

                        // Both branches replace the container with a new countdown instance from
                        // the overridable factory. The fade animation is used only when no
                        // countdown was showing, so one countdown replacing another switches
                        // without a fade.
                        @Nullable CardioCountdownFragment cardioCountdownFragmentPreviouslyCreated =
                                (CardioCountdownFragment) getChildFragmentManager()
                                        .findFragmentByTag(CardioCountdownFragment.class
                                                .getSimpleName());
                        CardioCountdownFragment cardioCountdownFragment =
                                getCardioCountdownInstance(visualControlItem.getEventObject());
                        final String cardioCountDownTag =
                                CardioCountdownFragment.class.getSimpleName();
                        if (cardioCountdownFragmentPreviouslyCreated == null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                                    .replace(R.id.visual_frag_container,
                                            cardioCountdownFragment,
                                            cardioCountDownTag)
                                    .commitAllowingStateLoss();
                        } else {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.visual_frag_container,
                                            cardioCountdownFragment,
                                            cardioCountDownTag)
                                    .commitAllowingStateLoss();
                        }
                    } else if (event.equalsIgnoreCase(
                            "display_trampoline_countdown")) {
                        showTrampFrag(activity, visualControlItem.getEventObject());
                    } else if (event.equalsIgnoreCase(
                            "display_visual_transition")) {
                        // A transition ends any wait for user input before the transition fragment
                        // is shown.
                        hideGymUI();
                        onDisplayVisualTransitionActionReceived(visualControlItem);
                    } else if (event.equalsIgnoreCase("displayRestView")
                            || event.equalsIgnoreCase(
                            "displayTabataRestView")) {
                        // The rest view is added over the container rather than replacing it, so
                        // the fragment underneath keeps its state and reappears when the rest view
                        // is removed.
                        getChildFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                                .add(R.id.visual_frag_container,
                                        RestViewFragment.instance(visualControlItem
                                                .getEventObject()),
                                        RestViewFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    } else if (event.equalsIgnoreCase("closeRestView")) {
                        @Nullable RestViewFragment restFragmentAlreadyInstalled =
                                (RestViewFragment) getChildFragmentManager().findFragmentByTag(
                                        RestViewFragment.class.getSimpleName());
                        if (restFragmentAlreadyInstalled != null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .remove(restFragmentAlreadyInstalled)
                                    .commitAllowingStateLoss();
                        }
                    } else if (event.equalsIgnoreCase("display_visual_meme")) {
                        onDisplayVisualMemeActionReceived(visualControlItem.getEventObject());
                    } else if (event.equalsIgnoreCase("startVideo")) {
                        onStartVideoActionReceived();
                    } else if (event.equalsIgnoreCase("pauseVideo")) {
                        // Pausing is skipped when no video fragment is installed.
                        @Nullable VideoFragment videoFragment = (VideoFragment) getChildFragmentManager()
                                .findFragmentByTag(VideoFragment.class.getSimpleName());
                        if (videoFragment != null) {
                            videoFragment.pauseVideo();
                        }
                    } else if (event.equalsIgnoreCase("display_meme_still")
                            || event.equalsIgnoreCase("display_intro_meme_still")) {
                        // A still is shown only when the chosen exercise's execution meme has at
                        // least one image media. The current VideoFragment is removed and a fresh
                        // one is installed for the event object; otherwise the display is left
                        // unchanged.
                        MemeObject exercise = visualControlItem.getEventObject();
                        Execution execution = (Execution) exercise;

                        if (execution != null
                                && execution.chosenExercise() != null
                                && execution.chosenExercise().exerciseExecutionMeme() != null
                                && execution.chosenExercise().exerciseExecutionMeme().getImageMedia()
                                .size() > 0) {
                            @Nullable VideoFragment videoFragmentCurrentlyInstalled =
                                    (VideoFragment) getChildFragmentManager()
                                            .findFragmentByTag(VideoFragment.class.getSimpleName());

                            if (videoFragmentCurrentlyInstalled != null) {
                                getChildFragmentManager()
                                        .beginTransaction()
                                        .remove(videoFragmentCurrentlyInstalled)
                                        .commitAllowingStateLoss();
                            }

                            getChildFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                                    .replace(R.id.visual_frag_container,
                                            VideoFragment.instance(visualControlItem.getEventObject()),
                                            VideoFragment.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }
                    } else if (event.equalsIgnoreCase(
                            "displayWorkoutCompletion")) {
                        onDisplayWorkoutCompletion();
                    } else if (event.equalsIgnoreCase(
                            "hide_progress_bar")) {

                        // INVISIBLE hides the progress fragment's view but keeps its layout space,
                        // so the surrounding layout does not shift.
                        WorkoutViewActivity workoutViewActivity =
                                (WorkoutViewActivity) workoutActivity;
                        WorkoutProgressFragment workoutProgressFragment =
                                (WorkoutProgressFragment) (workoutViewActivity
                                        .getSupportFragmentManager()
                                        .findFragmentByTag(WorkoutProgressFragment.class.getSimpleName()));


                        workoutProgressFragment.getView().setVisibility(View.INVISIBLE);
                    } else if (event.equalsIgnoreCase("streaming")) {
                        // Only acts when the item carries streaming data. A local file named
                        // "<templateId>-stream.mp4" in the videos folder is preferred over the
                        // URL, at the same timestamp.
                        if (visualControlItem instanceof MemeObject.StreamingVisualControlItem) {
                            MemeObject.StreamingVisualControlItem streamingVisualControlItem =
                                    (MemeObject.StreamingVisualControlItem) visualControlItem;
                            String streamingUrl =
                                    streamingVisualControlItem.getStreamingURL();
                            double timestamp = streamingVisualControlItem.getTimestamp();

                            @Nullable WorkoutTemplate workoutTemplate =
                                    workoutActivity.getCurrentWorkoutTemplate();
                            String localFilePath = null;
                            if (workoutTemplate != null) {
                                localFilePath =
                                        getLocalPathForDVDFile(workoutTemplate.id + "-stream.mp4");
                            }

                            // TextUtils.isEmpty is also true for null, so a missing template or a
                            // missing local file both lead to streaming from the URL.
                            if (TextUtils.isEmpty(localFilePath)) {
                                VideoFragment videoFragment = VideoFragment
                                        .instanceForStreaming(streamingUrl, timestamp);
                                startStreaming(videoFragment, timestamp);
                            } else { // Streaming requested but file exists locally, play that instead
                                VideoFragment videoFragment = VideoFragment
                                        .instanceToPlayLocallyStoredFile(localFilePath,
                                                timestamp);
                                startStreaming(videoFragment, timestamp);
                            }
                        }
                    } else if (event.equalsIgnoreCase("streaming_audio")) {
                        // Audio streams reuse the video streaming path, with a fragment built by
                        // the audio-workout factory and the view locked for audio workouts.
                        if (visualControlItem instanceof MemeObject.StreamingAudioControlItem) {
                            MemeObject.StreamingAudioControlItem streamingAudioControlItem =
                                    (MemeObject.StreamingAudioControlItem) visualControlItem;
                            String exerciseName = streamingAudioControlItem.getExerciseName();
                            String streamingUrl =
                                    streamingAudioControlItem.getStreamingURL();
                            double timestamp = streamingAudioControlItem.getTimestamp();

                            ((WorkoutViewActivity) activity).lockViewForAudioWorkouts();
                            VideoFragment fragment =
                                    AudioStreamWorkoutFragment.instanceForStreaming(streamingUrl,
                                            timestamp, exerciseName);
                            startStreaming(fragment, timestamp);
                        }
                    } else if (event.equalsIgnoreCase(
                            StylesheetEnumerator.AWAIT_USER_INPUT)) {
                        // The message is parsed as a boolean: "true" in any letter case waits for
                        // input, and any other non-empty text counts as false and clears the wait.
                        // An empty or null message is ignored.
                        String therapistMessage = visualControlItem.getMessage();

                        if (!TextUtils.isEmpty(therapistMessage)) {
                            boolean isUserInputAwaited = Boolean.parseBoolean(therapistMessage);
                            onAwaitUserInputEventReceived(isUserInputAwaited);
                        }
                    }
                });

        // Read once here and used by both restore branches below; only one of the three branches
        // runs.
        WorkoutTemplate workoutTemplate = workoutActivity.getCurrentWorkoutTemplate();

        // Restore order: saved state first; then the last control item of an unfinished template
        // that has a current activity; then the startup screen for a template that is not
        // streamable. A fresh streamable template shows nothing here and waits for items from the
        // subject.
        if (savedInstanceState != null) {
            @Nullable final String currentStylesheetEvent =
                    savedInstanceState.getString(EXTRA_DATA_CURRENT_STYLESHEET_EVENT);
            @Nullable final String currentMemeTypeName =
                    savedInstanceState.getString(EXTRA_DATA_MEME_TYPE_NAME);
            final int currentMemeObjectId =
                    savedInstanceState.getInt(EXTRA_DATA_MEME_ID);

            // getInt returns 0 when the key is absent, so state saved without an event object
            // fails the id check and is not restored.
            if (currentMemeObjectId > 0 && !TextUtils.isEmpty(currentMemeTypeName)) {

                try {
                    // Resolves the saved class name without running static initialisers, using the
                    // loader of the model classes.
                    Class<?> memeTypeClass = Class.forName(currentMemeTypeName,
                            false,
                            ActiveRecordObject.class.getClassLoader());

                    @Nullable final ActiveRecordObject memeObject = (ActiveRecordObject) DBSearchUtils
                            .GetObjectWithID((Class<? extends ActiveRecordObject>) memeTypeClass, currentMemeObjectId);

                    if (memeObject != null
                            && memeObject instanceof MemeObject
                            && !TextUtils.isEmpty(currentStylesheetEvent)) {
                        MemeObject.VisualControlItem itemToDisplay =
                                new MemeObject.VisualControlItem(currentStylesheetEvent,
                                        (MemeObject) memeObject);
                        // The subscription made earlier in this method is already active, so the
                        // rebuilt item goes through the same handler as a live event.
                        StyleSheetObject.visualControlSubject.onNext(itemToDisplay);
                    }

                } catch (ClassNotFoundException e) {
                    // If the class cannot be resolved, the trace is printed and nothing is
                    // restored; the container stays empty.
                    e.printStackTrace();
                }
            }
        } else if (workoutTemplate != null
                && !workoutTemplate.isFinished()
                && workoutTemplate.currentActivity() != null
                && workoutTemplate.getLastVisualControlItem() != null) {
            MemeObject.VisualControlItem lastVisualControlItem =
                    workoutTemplate.getLastVisualControlItem();
            // A saved startVideo is replayed after a display_visual_meme for the current
            // execution, so the video handler is given the meme before it is asked to resume.
            if (lastVisualControlItem.getStylesheetEvent()
                    .equalsIgnoreCase("startVideo")) {
                MemeObject.VisualControlItem itemToDisplay =
                        new MemeObject.VisualControlItem(
                                "display_visual_meme",
                                workoutTemplate.currentActivity().getExecution());
                StyleSheetObject.visualControlSubject.onNext(itemToDisplay);

                StyleSheetObject.visualControlSubject.onNext(lastVisualControlItem);
            } else {
                StyleSheetObject.visualControlSubject.onNext(lastVisualControlItem);
            }
        } else if (workoutTemplate != null && !workoutTemplate.isStreamable()) {
            displayWorkoutStartup();
        }

        return rootView;
    }

    /**
     * Overridable factory used by the countdown branch, so subclasses can supply their own
     * countdown fragment.
     */
    protected CardioCountdownFragment getCardioCountdownInstance(MemeObject eventObject) {
        return CardioCountdownFragment.instance(eventObject);
    }

    /**
     * Shows the startup fragment for the current template and places a blurred default image
     * behind it.
     */
    protected void displayWorkoutStartup() {
        getChildFragmentManager().
                beginTransaction().
                setCustomAnimations(R.animator.fade_in, R.animator.fade_out).
                replace(R.id.visual_frag_container,
                        WorkoutStartUpFragment.instance(workoutActivity.getCurrentWorkoutTemplate()),
                        WorkoutStartUpFragment.class.getSimpleName()).
                commitAllowingStateLoss();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes the image at a quarter of its width and height, so one
        // sixteenth of the pixels, before blurring.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_bg, options);
        Bitmap blurBitmap = ImageProcessor.getInstance().blur(getActivity().getApplicationContext(), bitmap, 0.1f, 25f);
        backgroundImageView.setImageBitmap(blurBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing after super ensures the shared subject no longer calls into this destroyed
        // fragment.
        if (styleSheetObjectSubscriber != null
                && !styleSheetObjectSubscriber.isDisposed()) {
            styleSheetObjectSubscriber.dispose();
        }
    }

    @Override
    public void onDetach() {
        // Clearing the context lets the guard in onAttach capture the next host activity if the
        // fragment is attached again.
        mContext = null;
        super.onDetach();
    }

    /**
     * Ignores a null object and executions whose chosen exercise has no available video media.
     * Yoga and mixed-yoga executions play once instead of looping. With an installed
     * VideoFragment, an initialised player is paused, since startVideo resumes it later; otherwise
     * the player is initialised for the meme. With no VideoFragment, nothing happens.
     */
    protected void onDisplayVisualMemeActionReceived(MemeObject eventObject) {
        if (eventObject != null) {
            Execution execution = (Execution) eventObject;

            if (execution.chosenExercise() != null
                    && execution.chosenExercise().exerciseExecutionMeme() != null
                    && execution.chosenExercise().exerciseExecutionMeme()
                    .getAvailableVideoMedia()
                    .size() > 0) {
                boolean shouldLoop = true;

                if (execution.isYoga() || execution.isMixedYoga()) {
                    shouldLoop = false;
                }

                @Nullable VideoFragment videoFragment = (VideoFragment) getChildFragmentManager()
                        .findFragmentByTag(VideoFragment.class.getSimpleName());

                if (videoFragment != null) {
                    videoFragment.setShouldLoopVideo(shouldLoop);

                    if (videoFragment.isPlayerInitialised()) {
                        videoFragment.pauseVideo();
                    } else {
                        videoFragment.initialiseVideoForMeme(eventObject);
                    }
                }
            }
        }
    }

    /**
     * Unlocks the view that the cardio countdown locked, then replaces the container with a
     * transition fragment built from the whole control item.
     */
    protected void onDisplayVisualTransitionActionReceived(MemeObject.VisualControlItem visualControlItem) {
        Activity activity = getActivity();
        if (activity instanceof WorkoutViewActivity) {
            ((WorkoutViewActivity) activity).unlockViewFromCardioWorkouts();
        }
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.visual_frag_container,
                        WorkoutTransitionFragment.instance(visualControlItem),
                        WorkoutTransitionFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * When the host is a WorkoutViewActivity, it checks review status, hides the music button,
     * stops music, and removes the progress and start-controller fragments in one activity-level
     * transaction. The completion screen then replaces the container whatever the host type.
     */
    public void onDisplayWorkoutCompletion() {

        if (workoutActivity instanceof WorkoutViewActivity) {
            WorkoutViewActivity workoutViewActivity =
                    (WorkoutViewActivity) workoutActivity;

            workoutViewActivity.checkReviewStatus();

            workoutViewActivity.hideMusicButton();

            workoutViewActivity.stopMusic();

            FragmentTransaction fragmentTransaction =
                    workoutViewActivity.getSupportFragmentManager()
                            .beginTransaction();

            @Nullable WorkoutProgressFragment workoutProgressFragment =
                    (WorkoutProgressFragment) (workoutViewActivity.getSupportFragmentManager()
                            .findFragmentByTag(WorkoutProgressFragment.class.getSimpleName()));
            // Each removal is added only when the fragment is found, so the commit below may carry
            // an empty transaction.
            if (workoutProgressFragment != null) {
                fragmentTransaction.remove(workoutProgressFragment);
            }

            @Nullable WorkoutStartControllerFragment workoutStartControllerFragment =
                    (WorkoutStartControllerFragment) workoutViewActivity
                            .getSupportFragmentManager().findFragmentByTag(
                                    WorkoutStartControllerFragment.class.getSimpleName());

            if (workoutStartControllerFragment != null) {
                fragmentTransaction.remove(workoutStartControllerFragment);
            }

            fragmentTransaction.commitAllowingStateLoss();
        }
        WorkoutCompletionFragment completeFragment =
                getWorkoutCompletionScreen();

        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.visual_frag_container,
                        completeFragment,
                        WorkoutCompletionFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Overridable factory so subclasses can supply a different completion screen.
     */
    protected WorkoutCompletionFragment getWorkoutCompletionScreen() {
        return WorkoutCompletionFragment.instance(
                WorkoutCompletionFragment.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Without a current item nothing is saved, and onCreateView then falls back to the
        // template-based restore.
        if (currentVisualControlItem != null) {
            outState.putString(EXTRA_DATA_CURRENT_STYLESHEET_EVENT,
                    currentVisualControlItem.getStylesheetEvent());

            DBObject memeObject = currentVisualControlItem.getEventObject();
            if (memeObject != null) {
                // Fully qualified name so that Class.forName can resolve it on restore
                outState.putString(EXTRA_DATA_MEME_TYPE_NAME, memeObject.getClass().getName());
                // The id pairs with the class name so DBSearchUtils can reload the exact record;
                // an item with no event object saves only its event name, which restore ignores.
                outState.putInt(EXTRA_DATA_MEME_ID, memeObject.id);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Acts only when an installed VideoFragment has a player. If a still image is covering it, the
     * image is hidden as the video resumes; otherwise playback simply resumes.
     */
    protected void onStartVideoActionReceived() {
        @Nullable VideoFragment videoFragment = (VideoFragment) this.getChildFragmentManager()
                .findFragmentByTag(VideoFragment.class.getSimpleName());
        if (videoFragment != null && videoFragment.hasPlayer()) {
            if (videoFragment.isStillImageVisible()) {
                videoFragment.hideStillImageAndResumeVideo();
            } else {
                videoFragment.resumeVideo();
            }
        }
    }
}
