/*
 * MediaPlayer completion listener that hands the player that just finished, together with the held
 * activity, to WorkoutViewActivity.releasePlayer.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.media.MediaPlayer;

public final class WorkoutViewPlayerReleaser implements MediaPlayer.OnCompletionListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewPlayerReleaser(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        WorkoutViewActivity.releasePlayer(this.activity, mediaPlayer);
    }
}
