/*
 * When its view is created, the bar subscribes to the host AudioQueue's playback state, wires the
 * end and play/pause buttons, starts the workout and sets the progress scale. The
 * WorkoutTransportCallbacks methods then drive the progress bar: workoutPlaying subscribes to the
 * template's progress and workoutCompleted stops it. Both subscriptions are disposed in onDestroy.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Controller bar of the workout screen: play/pause, end, skip back/forward and the workout
 * progress. The host must be a WorkoutTemplateDisplayActivity; play/pause and end are passed to it,
 * and the bar follows the playback state of the host's AudioQueue.
 */
public class WorkoutStartControllerFragment extends Fragment implements WorkoutTransportCallbacks {

    /**
     * Every call to the host checks its type first, so under any other activity the buttons do
     * nothing.
     */
    protected FragmentActivity sActivity;

    private CompoundButton playPauseBtn;
    private View backwardBtn;
    private View forwardBtn;
    private ProgressBar progressBar;

    /**
     * Each subscription is disposed before it is replaced, so at most one of each is active.
     */
    private Disposable playbackStateSub;
    private Disposable progressSub;
    /**
     * Only workoutPlaying sets this; it stays true after workoutCompleted.
     */
    private boolean isSubscribed;

    /**
     * Kept in a field so updateInPlayingState can detach and reattach the same listener.
     */
    private final CompoundButton.OnCheckedChangeListener playPauseListener =
            (buttonView, isChecked) -> play_pauseBtnClicked();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        sActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_start_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backwardBtn = view.findViewById(R.id.backward_btn);
        forwardBtn = view.findViewById(R.id.forward_btn);
        progressBar = view.findViewById(R.id.workout_controller_progress);

        // The state subscription comes first, so the state change caused by the first
        // play_pauseBtnClicked in initPlayPauseBtn already reaches the buttons.
        if (sActivity instanceof WorkoutTemplateDisplayActivity
                && ((WorkoutTemplateDisplayActivity) sActivity).getAudioQueue() != null) {
            // Playback state is moved to the main thread because it changes the button's checked
            // state.
            playbackStateSub = ((WorkoutTemplateDisplayActivity) sActivity).getAudioQueue().playbackStatePublishSubject
                    .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                    .subscribe(this::updateInPlayingState);
        }

        // The end button is wired first, then play/pause (which starts the workout), then the
        // progress maximum is set.
        initEndWorkoutBtn(view);
        initPlayPauseBtn(view);
        setMaxWorkoutProgress();
    }

    @Override
    public void onDestroy() {
        disposeSubscriptions();
        super.onDestroy();
    }

    private void disposeSubscriptions() {
        // The null and isDisposed checks let this run when a subscription was never made.
        if (playbackStateSub != null && !playbackStateSub.isDisposed())
            playbackStateSub.dispose();
        if (progressSub != null && !progressSub.isDisposed())
            progressSub.dispose();
    }

    public View getBackwardBtn() {
        return backwardBtn;
    }

    public View getForwardBtn() {
        return forwardBtn;
    }

    /**
     * Starts the workout on the first call, then toggles between pause and resume.
     */
    public void play_pauseBtnClicked() {
        if (sActivity instanceof WorkoutTemplateDisplayActivity) {
            ((WorkoutTemplateDisplayActivity) sActivity).workoutPlayButtonClicked();
        }
    }

    protected void initEndWorkoutBtn(View view) {
        View endBtn = view.findViewById(R.id.stop_btn);
        // Layouts without a stop button simply leave it out.
        if (endBtn != null) {
            endBtn.setOnClickListener(v -> {
                if (sActivity instanceof WorkoutTemplateDisplayActivity) {
                    ((WorkoutTemplateDisplayActivity) sActivity).exitWorkout();
                }
            });
        }
    }

    protected void initPlayPauseBtn(View view) {
        playPauseBtn = view.findViewById(R.id.play_btn);
        // The workout starts as soon as the controls are shown.
        play_pauseBtnClicked();
        // The listener is attached after the starting call, and the workout starts even when the
        // layout has no play button.
        if (playPauseBtn != null) {
            playPauseBtn.setOnCheckedChangeListener(playPauseListener);
        }
    }

    protected void setMaxWorkoutProgress() {
        if (progressBar != null) {
            // The 100 maximum matches the percentage scaling in workoutPlaying.
            progressBar.setMax(100);
        }
    }

    protected void setWorkoutProgress(int num) {
        if (progressBar != null) {
            progressBar.setProgress(num);
        }
    }

    /**
     * Checks the play button while playing, without counting as a tap.
     */
    protected void updateInPlayingState(AudioQueue.MediaPlaybackState playbackState) {
        if (playPauseBtn != null) {
            // With the listener removed, setChecked cannot call play_pauseBtnClicked and toggle
            // playback back.
            playPauseBtn.setOnCheckedChangeListener(null);
            playPauseBtn.setChecked(playbackState == AudioQueue.MediaPlaybackState.PLAYING);
            playPauseBtn.setOnCheckedChangeListener(playPauseListener);
        }
    }

    @Override
    public boolean isSubscribed() {
        return isSubscribed;
    }

    @Override
    public void initWorkout(WorkoutTemplate workoutTemplate) {
        // Only resets the bar's maximum; the progress subscription starts in workoutPlaying.
        setMaxWorkoutProgress();
    }

    /**
     * Progress arrives as a fraction of the workout and is shown in percent, 0.375 as 38.
     */
    @Override
    public void workoutPlaying(WorkoutTemplate workoutTemplate) {
        // Disposing first keeps repeated play calls from stacking progress subscriptions.
        if (progressSub != null && !progressSub.isDisposed())
            progressSub.dispose();
        progressSub = workoutTemplate.getCurrentProgressSubject()
                .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                .subscribe(progress -> setWorkoutProgress((int) Math.round(progress * 100)));
        isSubscribed = true;
    }

    @Override
    public void workoutCompleted(WorkoutTemplate template) {
        // The bar keeps its last value, and isSubscribed is left unchanged.
        if (progressSub != null && !progressSub.isDisposed())
            progressSub.dispose();
    }
}
