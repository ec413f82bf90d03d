package com.lannorix.jillianmichaels.ultralitefoot;

import android.media.MediaPlayer;

/**
 * Forwards the completion of any player it is registered on, with the captured activity, to
 * WorkoutViewActivity.
 */
public final class WorkoutViewPlayerReleaser implements MediaPlayer.OnCompletionListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewPlayerReleaser(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        WorkoutViewActivity.$r8$lambda$WFZTD69s_f6aQITgW31nYgbpA04(this.f$0, mediaPlayer);
    }
}
