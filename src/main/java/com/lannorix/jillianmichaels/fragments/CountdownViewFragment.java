/*
 * Base for fragments that show a countdown on a circular progress view and keep it in step with
 * the host activity's audio queue. On attach to a WorkoutTemplateDisplayActivity it subscribes to
 * the queue's playback states: PLAYING resumes the timer from remainingTimeMilliseconds, PAUSED
 * cancels it, and STOPPED ends it and fills the ring. Subclasses supply the total and elapsed
 * seconds, which onActivityCreated reads once, and they react to the end through
 * onCountDownTimerFinished. remainingTimeMilliseconds is the shared state: it is set at setup,
 * updated on each tick and zeroed on finish or termination.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.customviews.CircularProgressView;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class CountdownViewFragment extends Fragment {

    protected Disposable playbackStateSubscription;

    protected CountDownTimer countDownTimer;
    protected WorkoutTemplateDisplayActivity sActivity;
    protected CircularProgressView circularProgressView;

    /**
     * Milliseconds left. resumeCountdown restarts from this value after a pause, and a value of
     * zero keeps the timer from starting.
     */
    protected long remainingTimeMilliseconds = 0;
    protected double totalTimeSecs = 0;
    protected MemeObject memeObject;

    protected abstract void onCountDownTimerFinished();

    /**
     * Both getters default to zero, which makes onActivityCreated return before touching the view,
     * so a subclass must override them to get a countdown.
     */
    protected long getMaxCountdownValue() {
        return 0;
    }

    protected long getCurrentCountdownValue() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: a max of 30 and a current value of 12 give 18000 ms remaining, a ring maximum
        // of 30000, progress 12000 and text for 30 seconds. The remaining time is stored before
        // the zero check.
        totalTimeSecs = Math.round(getMaxCountdownValue());
        double totalElapsedTime = getCurrentCountdownValue();
        remainingTimeMilliseconds = Math.round((totalTimeSecs - totalElapsedTime) * 1000);

        if (totalTimeSecs <= 0) return;

        View fragmentView = getView();
        if (fragmentView != null) {
            circularProgressView = fragmentView.findViewById(R.id.circular_progress);
            if (circularProgressView != null) {
                circularProgressView.setMax((int) totalTimeSecs * 1000);
                circularProgressView.setProgress((float) totalElapsedTime * 1000);
                String timeDisplay = UtilityMethods.timeDisplayForSeconds(totalTimeSecs, false);
                circularProgressView.setText(timeDisplay);
            }
        }
    }

    @Override
    public void onDetach() {
        if (playbackStateSubscription != null) {
            if (!playbackStateSubscription.isDisposed())
                playbackStateSubscription.dispose();
            playbackStateSubscription = null;
        }
        pauseCountdown();
        sActivity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the timer runs only while the audio queue reports playing. With no activity or
        // no queue it stays stopped.
        if (sActivity == null || sActivity.getAudioQueue() == null || !sActivity.getAudioQueue().isPlaying()){
            pauseCountdown();
        } else {
            resumeCountdown(remainingTimeMilliseconds);
        }
    }

    /**
     * Progress counts up in elapsed milliseconds while the text counts down in whole seconds
     * rounded up. With 30 s total and 17450 ms left, progress is 12550 and the text shows 18
     * seconds.
     */
    protected void onTimerTick(long timeUntilFinished) {
        remainingTimeMilliseconds = timeUntilFinished;
        double seconds = timeUntilFinished / 1000.0;
        if (circularProgressView != null) {
            circularProgressView.setProgress(Math.round(totalTimeSecs * 1000) - timeUntilFinished);
            String timeDispNow = UtilityMethods.timeDisplayForSeconds(Math.ceil(seconds), false);
            circularProgressView.setText(timeDispNow);
        }
    }

    public void terminateCountdown() {
        // Zeroing the remaining time makes later PLAYING events and onResume calls no-ops. The
        // ring is drawn full with empty text.
        pauseCountdown();
        remainingTimeMilliseconds = 0;
        if (circularProgressView != null) {
            circularProgressView.setProgress(Math.round(totalTimeSecs * 1000));
            circularProgressView.setText("");
        }
    }

    public void pauseCountdown() {
        if (countDownTimer != null) {
            // The field is nulled so that resumeCountdown can build a fresh timer.
            // remainingTimeMilliseconds keeps the last tick's value for that restart.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void resumeCountdown(long timeUntilFinished) {
        // Does nothing when no time is left or a timer is already running, so repeated PLAYING
        // events never stack timers. The new timer ticks every 10 ms.
        if (timeUntilFinished > 0 && countDownTimer == null)
            countDownTimer = new CountDownTimer(timeUntilFinished, 10) {

                @Override
                public void onTick(long timeUntilFinished) {
                    onTimerTick(timeUntilFinished);
                }

                @Override
                public void onFinish() {
                    // The remaining time is zeroed before the hook runs, so no later resume
                    // restarts the countdown.
                    remainingTimeMilliseconds = 0;
                    onCountDownTimerFinished();
                }
            }.start();

    }

    protected void setMemeObject(MemeObject memeObject) {
        this.memeObject = memeObject;
    }

    protected void attachWorkoutTemplateDisplayActivity(WorkoutTemplateDisplayActivity activity) {
        // Any earlier subscription is disposed first, so only one stream drives the timer.
        if (playbackStateSubscription != null) {
            if (!playbackStateSubscription.isDisposed())
                playbackStateSubscription.dispose();
            playbackStateSubscription = null;
        }
        // Events are observed on the main looper, so timer and view calls run on the UI thread.
        playbackStateSubscription = activity.getAudioQueue().playbackStatePublishSubject.observeOn(AndroidSchedulers.from(getActivity().getMainLooper())).subscribe(playbackState -> {
            switch (playbackState) {
                case PLAYING:
                    resumeCountdown(remainingTimeMilliseconds);
                    break;
                case PAUSED:
                    pauseCountdown();
                    break;
                case STOPPED:
                    terminateCountdown();
                    break;
            }
        });
    }

    public void hideCircularProgressView() {
        if (circularProgressView != null) circularProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both overloads can run for a single attach. The sActivity null check lets only the first
        // one subscribe.
        if (sActivity == null && activity instanceof WorkoutTemplateDisplayActivity) {
            sActivity = (WorkoutTemplateDisplayActivity) activity;
            attachWorkoutTemplateDisplayActivity(sActivity);
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        if (sActivity == null && context instanceof WorkoutTemplateDisplayActivity) {
            sActivity = (WorkoutTemplateDisplayActivity) context;
            attachWorkoutTemplateDisplayActivity(sActivity);
        }
        super.onAttach(context);
    }
}
