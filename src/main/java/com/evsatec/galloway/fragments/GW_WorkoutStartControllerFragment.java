/*
 * Drives the in-workout control bar (play/pause, stop, lock/unlock and a settings menu) plus live
 * calories, time and distance readouts. The base controller calls the init hooks to bind the stop
 * and play buttons. It calls updateInPlayingState to mirror audio playback, setWorkoutProgress to
 * refresh calories, and workoutPlaying to hand over the active template. workoutPlaying subscribes
 * to the template's time and distance streams on the main looper; each emission stores the value
 * in a field and reformats the matching text view. Both subscriptions are disposed when a new
 * workout starts, when it completes and in onDestroy, so at most one pair is live at a time.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutStartControllerFragment;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class GW_WorkoutStartControllerFragment extends WorkoutStartControllerFragment {

    /**
     * Template id for which the time readout is hidden in onViewCreated and cannot be switched to
     * remaining time.
     */
    private static final int QUICKSTART_TEMPLATE_ID = 77083;

    private ImageView stopBTN;  //  quit
    private ImageView menu;
    private CheckBox playBtn;
    private ImageView lockBTN;
    private ImageView unlockBTN;

    private TextView distanceTitle;

    private TextView caloriesValueTextView;
    private TextView progressTimeTextView;
    private TextView progressTimeTitleTextView;
    private TextView distanceTextView;

    /**
     * Toggled by tapping the distance or minutes value: false shows the progressed amount, true
     * shows the total minus the progressed amount.
     */
    private boolean showRemainingDistance;
    private boolean showRemainingTime;

    private double progressTime = 1;
    private double progressedDistanceValue;
    private double totalDistanceValue;
    private double counterForController;

    private WorkoutTemplate currentWorkout;

    private Disposable timeSub;
    private Disposable distanceSub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.gw_frag_workout_start_controller, container, false);
    }

    /**
     * The locked state is read from the views, because setLockVisibility shows the unlock button
     * only while the controls are locked.
     */
    private boolean isControlsLocked() {
        return unlockBTN.getVisibility() == View.VISIBLE;
    }

    /**
     * The checked state stands for playback, since syncPlayPauseBtnState keeps it matched to the
     * audio playback state.
     */
    private boolean isWorkoutPlaying() {
        return playBtn.isChecked();
    }

    @Override
    public void onDestroy() {
        // Ends both stream subscriptions so their consumers stop writing to this fragment's views
        // once it is destroyed.
        if (timeSub != null && !timeSub.isDisposed())
            timeSub.dispose();

        if (distanceSub != null && !distanceSub.isDisposed())
            distanceSub.dispose();

        super.onDestroy();
    }

    /**
     * Every checked change routes to play_pauseBtnClicked; syncPlayPauseBtnState detaches this
     * listener while it sets the state itself.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            play_pauseBtnClicked();
        }
    };

    /**
     * One listener serves all five tappable views and dispatches on the clicked view's id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lock_btn:
                    setLockVisibility(View.VISIBLE);
                    break;

                case R.id.unlock_btn:
                    setLockVisibility(View.GONE);

                    break;

                case R.id.menu_btn:
                    openAudioWorkout();
                    break;
                case R.id.minutes_value:
                    // Remaining time is offered only once a workout has been received and it is
                    // not the quickstart template.
                    if (currentWorkout != null && currentWorkout.id != QUICKSTART_TEMPLATE_ID) {
                        showRemainingTime = !showRemainingTime;
                        updateProgressTimeTextView();
                        if (showRemainingTime) progressTimeTitleTextView.setText("Minutes Remaining");
                        else progressTimeTitleTextView.setText("Minutes");
                    }
                    break;
                case R.id.distance_label:
                    // Unlike the time toggle, the distance toggle has no template check.
                    showRemainingDistance = !showRemainingDistance;
                    updateDistanceTextView();
                    break;
            }
        }
    };

    /**
     * Replaces the workout container with the settings fragment and adds it to the back stack, so
     * Back returns to this controller.
     */
    private void openAudioWorkout() {
        sActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.workout_contanier, new GW_WorkoutSettingsFrag(), GW_WorkoutSettingsFrag.class.getSimpleName())
                .addToBackStack(GW_WorkoutSettingsFrag.class.getSimpleName())
                .commit();
    }

    /**
     * Locking (VISIBLE) shows only the unlock button and hides lock, menu and play, while
     * unlocking (GONE) does the reverse. The parameter is inverted in place for the other buttons,
     * and the stop button is then re-evaluated against the new lock state.
     */
    private void setLockVisibility(int visibility) {
        unlockBTN.setVisibility(visibility);
        visibility = visibility ==View.VISIBLE ? View.GONE : View.VISIBLE;
        lockBTN.setVisibility(visibility);
        menu.setVisibility(visibility);
        playBtn.setVisibility(visibility);
        setStopBtnVisibility();
    }

    /**
     * The stop button shows only when the controls are unlocked and the workout is paused; being
     * either locked or playing hides it.
     */
    private void setStopBtnVisibility() {
        if (isControlsLocked() || isWorkoutPlaying())
            stopBTN.setVisibility(View.GONE);
        else
            stopBTN.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lockBTN = view.findViewById(R.id.lock_btn);
        unlockBTN = view.findViewById(R.id.unlock_btn);
        menu = view.findViewById(R.id.menu_btn);
        caloriesValueTextView = view.findViewById(R.id.calories_value);
        progressTimeTextView = view.findViewById(R.id.minutes_value);
        distanceTextView = view.findViewById(R.id.distance_label);
        progressTimeTitleTextView = view.findViewById(R.id.minutes_label);
        distanceTitle = view.findViewById(R.id.distance_title);

        lockBTN.setOnClickListener(onClickListener);
        unlockBTN.setOnClickListener(onClickListener);
        menu.setOnClickListener(onClickListener);
        progressTimeTextView.setOnClickListener(onClickListener);
        distanceTextView.setOnClickListener(onClickListener);

        if (currentWorkout != null && currentWorkout.id == QUICKSTART_TEMPLATE_ID) {
            progressTimeTitleTextView.setVisibility(View.INVISIBLE);
            progressTimeTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void syncPlayPauseBtnState(AudioQueue.MediaPlaybackState playbackState) {
        // The listener is removed around setChecked so that reflecting the playback state does not
        // fire play_pauseBtnClicked and toggle playback again.
        playBtn.setOnCheckedChangeListener(null);
        playBtn.setChecked(playbackState == AudioQueue.MediaPlaybackState.PLAYING);
        playBtn.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void initEndWorkoutBtn(View view) {
        stopBTN = view.findViewById(R.id.stop_btn);
        stopBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the container fragment, found by its class-name tag, to show workout
                // completion; nothing happens if the activity or the container is absent.
                if (sActivity != null) {
                    VisualWorkoutContainerFragment containerFragment = (VisualWorkoutContainerFragment) sActivity.getSupportFragmentManager()
                            .findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName());
                    if (containerFragment != null) {
                        containerFragment.onDisplayWorkoutCompletion();
                    }
                }
            }
        });
    }

    @Override
    protected void initPlayPauseBtn(View view) {
        playBtn = view.findViewById(R.id.play_btn);
        // force the state of the button
        play_pauseBtnClicked();

        // attach the listener only after the initial state has been applied
        playBtn.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void updateInPlayingState(AudioQueue.MediaPlaybackState playbackState) {
        // The checkbox is synced first because setStopBtnVisibility reads its checked state.
        syncPlayPauseBtnState(playbackState);
        setStopBtnVisibility();
    }

    @Override
    public void workoutCompleted(WorkoutTemplate template) {
        super.workoutCompleted(template);

        // Stops both readouts at their last values once the workout ends.
        if (timeSub != null)
            timeSub.dispose();

        if (distanceSub != null)
            distanceSub.dispose();
    }

    @Override
    protected void setWorkoutProgress(int num) {  // shows the current calories instead of a progress bar

        // Calories come from the activity's current template rather than from num, formatted to
        // one decimal in the default locale, e.g. 123.456 shows as 123.5.
        if (sActivity instanceof WorkoutTemplateDisplayActivity) {
            WorkoutTemplate currentTemplate = ((WorkoutTemplateDisplayActivity) sActivity).getCurrentWorkoutTemplate();
            if (currentTemplate != null) {
                caloriesValueTextView.setText(String.format("%.1f", currentTemplate.currentCalories()));

            }
        }
    }

    @Override
    protected void setMaxWorkoutProgress() { // we dont have a progress bar here. So do nothing for it
    }

    /**
     * Filled from the template on the first time emission while not yet positive; remaining time
     * is computed against it.
     */
    private double totalExerciseTime;

    @Override
    public void workoutPlaying(WorkoutTemplate workoutTemplate) {
        super.workoutPlaying(workoutTemplate);

        // Kept so that the minutes toggle can check the template id.
        currentWorkout = workoutTemplate;
        // Drops the previous subscriptions so that a new template does not leave two streams
        // writing the same views.
        if (distanceSub != null && !distanceSub.isDisposed())
            distanceSub.dispose();

        if (timeSub != null && !timeSub.isDisposed())
            timeSub.dispose();

        // observeOn the main looper because the consumer updates a TextView.
        timeSub = workoutTemplate.getCurrentTimeSubject()
                    .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                    .subscribe(new Consumer<Double>() {
                        @Override
                        public void accept(Double currentTime) throws Exception {
                            // The total is fetched only while it is zero or negative, so after one
                            // positive read it is not queried again.
                            if (totalExerciseTime <= 0.0)
                                totalExerciseTime = workoutTemplate.totalExerciseTime();

                            progressTime = currentTime;
                            updateProgressTimeTextView();
                        }
                    });

        distanceSub = workoutTemplate.getDistanceMetersSubject()
                    .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                    .subscribe(new Consumer<Double>() {
                        @Override
                        public void accept(Double currentDistance) throws Exception {
                            progressedDistanceValue = currentDistance;
                            // The same lazy fetch as the time total: the template is queried only
                            // until a positive total is stored.
                            if (totalDistanceValue <= 0.0)
                                totalDistanceValue = workoutTemplate.totalDistanceInMeters();
                            updateDistanceTextView();
                        }
                    });
    }

    private void updateDistanceTextView() {
        boolean useMetricUnits = UserPreferences.UserWantsMetricUnits();
        String unitValue;
        StringBuilder unitTitle = new StringBuilder();

        // Remaining distance is total minus progressed, e.g. 5000 m total and 1200 m done gives
        // 3800. The number is formatted without units; in metric the title switches at 1000, so
        // 3800 reads Kilometers and 800 reads Meters, while imperial is always Miles.
        double currentValue = showRemainingDistance ? totalDistanceValue - progressedDistanceValue : progressedDistanceValue;
        unitValue = UtilityMethods.distanceStringForMetersWithoutUnits(currentValue, useMetricUnits);

        if (useMetricUnits) {
            if (currentValue < 1000) {
                unitTitle.append(showRemainingDistance ? "Meters Remaining" : "Meters");
            } else {
                unitTitle.append(showRemainingDistance ? "Kilometers Remaining" : "Kilometers");
            }
        } else
            unitTitle.append(showRemainingDistance ? "Miles Remaining" : "Miles");
        distanceTextView.setText(unitValue);
        distanceTitle.setText(unitTitle.toString());
    }

    private void updateProgressTimeTextView() {
        // Guards against a time emission or tap arriving while the view field is not bound.
        // Remaining time is the total minus elapsed, e.g. 1800 s total and 600 s elapsed displays
        // 1200 s.
        if (progressTimeTextView != null) {
            if (showRemainingTime)
                progressTimeTextView.setText(UtilityMethods.timeDisplayForSeconds(totalExerciseTime - progressTime, false, true));
            else
                progressTimeTextView.setText(UtilityMethods.timeDisplayForSeconds(progressTime, false, true));
        }
    }
}
