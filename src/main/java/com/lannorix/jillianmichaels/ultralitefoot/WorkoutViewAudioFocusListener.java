/*
 * Forwards each audio focus change from AudioManager, with the activity held since construction,
 * to WorkoutViewActivity's static audioFocusChanged method.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.media.AudioManager;

public final class WorkoutViewAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewAudioFocusListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        WorkoutViewActivity.audioFocusChanged(this.activity, focusChange);
    }
}
