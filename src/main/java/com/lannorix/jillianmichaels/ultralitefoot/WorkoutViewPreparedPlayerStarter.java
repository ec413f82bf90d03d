package com.lannorix.jillianmichaels.ultralitefoot;

import android.media.MediaPlayer;

/**
 * Keeps two players: player, fixed at construction, and the one reporting it is prepared. Both reach
 * WorkoutViewActivity.
 */
public final class WorkoutViewPreparedPlayerStarter implements MediaPlayer.OnPreparedListener {
    public final WorkoutViewActivity activity;
    public final MediaPlayer player;

    public WorkoutViewPreparedPlayerStarter(WorkoutViewActivity workoutViewActivity, MediaPlayer mediaPlayer) {
        this.activity = workoutViewActivity;
        this.player = mediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        WorkoutViewActivity.startPreparedPlayer(this.activity, this.player, mediaPlayer);
    }
}
