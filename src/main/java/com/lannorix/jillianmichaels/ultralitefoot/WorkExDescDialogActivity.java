/*
 * Reads everything from the launching intent: the title and tips fill views in onCreate, the audio
 * player is prepared at once and plays a single time, and the video player exists only while its
 * surface does. Both players come from preparePlayer, which prefers an asset name over a file path
 * and starts playback by itself once preparation ends. onDestroy releases whatever player is still
 * held.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatec.galloway.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Exercise description shown as a dialog from the workout preview: the exercise title, its how-to
 * video looping, the spoken description played once and the coaching tips. Media come either as a
 * bundled asset name (looked up under media/ and media/encouragements/, like Media.getAssetFD) or
 * as the path of a downloaded file.
 */
public class WorkExDescDialogActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = WorkExDescDialogActivity.class.getSimpleName();

    /**
     * Keys of the launching intent; each asset/file pair describes one medium, and the asset name
     * wins when both are set.
     */
    public static final String EXTRA_DATA_EXERCISE_TITLE = "com.evsatec.gallowayextra_data_exercise_title";
    public static final String EXTRA_DATA_VIDEO_ASSET_NAME = "com.evsatec.gallowayextra_data_video_asset_name";
    public static final String EXTRA_DATA_VIDEO_FILE_NAME = "com.evsatec.gallowayextra_data_video_file_name";
    public static final String EXTRA_DATA_AUDIO_ASSET_NAME = "com.evsatec.gallowayextra_data_audio_asset_name";
    public static final String EXTRA_DATA_AUDIO_FILE_NAME = "com.evsatec.gallowayextra_data_audio_file_name";
    public static final String EXTRA_DATA_EXERCISE_TIPS = "com.evsatec.gallowayextra_data_exercise_tips";

    /**
     * Created in surfaceCreated and released in surfaceDestroyed, so it is null whenever there is
     * no surface.
     */
    private MediaPlayer videoPlayer;
    /**
     * Null when no audio was given or when it could not be opened.
     */
    private MediaPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_ex_desc_dialog);

        TextView titleTV = findViewById(R.id.work_ex_desc_title);
        titleTV.setText(getIntent().getStringExtra(EXTRA_DATA_EXERCISE_TITLE));

        LinearLayout tipsContainer = findViewById(R.id.work_ex_desc_tips);
        // A missing tips list adds no rows; each tip gets its own TextView, formatted through the
        // work_ex_desc_tip_format string.
        ArrayList<String> tips = getIntent().getStringArrayListExtra(EXTRA_DATA_EXERCISE_TIPS);
        if (tips != null) {
            for (String tip : tips) {
                TextView tipTV = new TextView(this);
                tipTV.setText(getString(R.string.work_ex_desc_tip_format, tip));
                tipsContainer.addView(tipTV);
            }
        }

        findViewById(R.id.work_ex_desc_close_btn).setOnClickListener(v -> finish());

        SurfaceView videoView = findViewById(R.id.work_ex_desc_video);
        // A MediaPlayer needs a surface to draw on, so video preparation waits for surfaceCreated;
        // without video media the view is removed from the layout.
        if (hasMedia(EXTRA_DATA_VIDEO_ASSET_NAME, EXTRA_DATA_VIDEO_FILE_NAME)) {
            videoView.getHolder().addCallback(this);
        } else {
            videoView.setVisibility(View.GONE);
        }

        if (hasMedia(EXTRA_DATA_AUDIO_ASSET_NAME, EXTRA_DATA_AUDIO_FILE_NAME)) {
            audioPlayer = preparePlayer(EXTRA_DATA_AUDIO_ASSET_NAME, EXTRA_DATA_AUDIO_FILE_NAME, false);
        }
    }

    private boolean hasMedia(String assetKey, String fileKey) {
        // True when either key holds a non-empty string; null and empty are treated alike.
        return !TextUtils.isEmpty(getIntent().getStringExtra(assetKey))
                || !TextUtils.isEmpty(getIntent().getStringExtra(fileKey));
    }

    /**
     * Returns a player that starts once prepared, or null when the media cannot be opened.
     */
    private MediaPlayer preparePlayer(String assetKey, String fileKey, boolean looping) {
        MediaPlayer player = new MediaPlayer();
        try {
            String assetName = getIntent().getStringExtra(assetKey);
            if (!TextUtils.isEmpty(assetName)) {
                AssetFileDescriptor afd;
                // Assets are tried under media/ first; if that open fails the encouragements
                // folder is tried, and a second failure falls through to the outer catch.
                try {
                    afd = getAssets().openFd("media/" + assetName);
                } catch (IOException e) {
                    afd = getAssets().openFd("media/encouragements/" + assetName);
                }
                // The platform lets the caller close the descriptor as soon as setDataSource
                // returns, and the finally closes it even when setDataSource throws.
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                // Reached only when the asset name is empty, so the file path from the intent is
                // used as it stands.
                player.setDataSource(getIntent().getStringExtra(fileKey));
            }
            player.setLooping(looping);
            // prepareAsync keeps the main thread free; the listener starts playback when
            // preparation ends, so the returned player may not be playing yet.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
            return player;
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "Cannot play exercise description media: " + e.getMessage());
            player.release();
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface, for example on coming back to the screen, builds a fresh player, so
        // the video restarts from its beginning.
        videoPlayer = preparePlayer(EXTRA_DATA_VIDEO_ASSET_NAME, EXTRA_DATA_VIDEO_FILE_NAME, true);
        if (videoPlayer != null) {
            videoPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here keeps the player from drawing onto a surface that no longer exists.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are nulled after release so no later call reaches a released player; the
        // video player is usually gone already through surfaceDestroyed.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
