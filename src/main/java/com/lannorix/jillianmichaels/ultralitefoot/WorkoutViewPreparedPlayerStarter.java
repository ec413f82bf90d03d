package com.lannorix.jillianmichaels.ultralitefoot;

import android.media.MediaPlayer;

/**
 * Keeps two players: f$1, fixed at construction, and the one reporting it is prepared. Both reach
 * WorkoutViewActivity.
 */
public final class WorkoutViewPreparedPlayerStarter implements MediaPlayer.OnPreparedListener {
    public final WorkoutViewActivity f$0;
    public final MediaPlayer f$1;

    public WorkoutViewPreparedPlayerStarter(WorkoutViewActivity workoutViewActivity, MediaPlayer mediaPlayer) {
        this.f$0 = workoutViewActivity;
        this.f$1 = mediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        WorkoutViewActivity.$r8$lambda$9mFzjLfkqQO7YXHSWxzkkdneLIw(this.f$0, this.f$1, mediaPlayer);
    }
}
