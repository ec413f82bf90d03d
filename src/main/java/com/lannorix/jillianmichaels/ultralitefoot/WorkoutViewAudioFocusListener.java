package com.lannorix.jillianmichaels.ultralitefoot;

import android.media.AudioManager;

/**
 * Forwards audio focus changes to WorkoutViewActivity for the captured activity, passing the
 * focusChange code unchanged.
 */
public final class WorkoutViewAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewAudioFocusListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        WorkoutViewActivity.$r8$lambda$oW4qSVkUFuwftWua8AnvmOkDDAA(this.f$0, focusChange);
    }
}
