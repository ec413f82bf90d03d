/*
 * Plays one workout video on a TextureView, from bundled or stored exercise media, a locally
 * stored file or a streaming URL, with a still image shown over it until playback takes over. A
 * factory method picks the source and, once the view exists, the surface listener builds a
 * MediaPlayer and prepares it on a background thread; the resulting Future is what every playback
 * method waits on. The host activity's audio queue drives play, pause and stop through an Rx
 * subscription made on attach. While a stream plays, a Timer posts the playback position every 500
 * ms to the shared streaming event queue, and completion posts a completion event. The player
 * fields are written both on the UI thread and inside the background prepare task.
 */
package com.lannorix.jillianmichaels.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioFocusRequest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.EventProcessing.StreamingProcessingQueue;
import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.Meme;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoFragment extends Fragment {

    private static final String TAG = "VideoFragment";
    // Static fields
    public static final String EXTRA_VIDEO_FILE_PATH = "";
    /**
     * Host activity; set on attach or in onActivityCreated and cleared in onDetach. Prepare uses
     * it to post work back to the UI thread and to send completion events, so a prepare that
     * finishes after detach skips both.
     */
    protected Activity sActivity;
    // Member Fields
    private ImageView stillImageView;
    /**
     * The player currently bound to the surface; a new one is made each time the surface becomes
     * available, and failure paths null it out.
     */
    protected MediaPlayer rawMediaPlayer;
    /**
     * Resolves to rawMediaPlayer once prepare() has returned, or to null if preparing failed;
     * playback methods read the player only through getReadyMediaPlayer, which waits on this.
     */
    protected Future<MediaPlayer> readyMediaPlayer;
    private TextureView mTextureView;
    private Media videoMedia;
    /**
     * Start position in seconds for streamed or stored sources; -1 means none, and any value above
     * -1 (including 0) counts as valid, which is what isStreamable checks.
     */
    private double timestamp = -1;
    private boolean shouldLoopVideo = false;
    /**
     * Set true only at the end of a successful prepare; onSurfaceTextureAvailable uses it to avoid
     * preparing exercise media twice.
     */
    private boolean isPlayerInitialised;
    private String streamingUrl;
    private String locallyStoredFilePath;
    private ProgressBar streamingProgress;
    // Streaming Updates
    private Timer streamingTimer;
    /**
     * Timer and task are created and cancelled together by startStreamingUpdates and
     * cancelStreamingUpdates; both null means no position polling is running.
     */
    private TimerTask timerTask;
    private MemeObject memeObject;
    private AudioFocusRequest audioFocusRequest;
    /**
     * Subscription to the host's audio playback state; made once per attach and disposed in
     * onDetach and onDestroy.
     */
    private Disposable playbackSubscription;

    // Exported methods
    public static VideoFragment instance(MemeObject meme) {
        // The meme is used here only for the still image and the exercise name in analytics; the
        // video itself is chosen by initialiseVideoForMeme.
        VideoFragment fragment = new VideoFragment();
        fragment.setMemeObject(meme);
        return fragment;
    }

    /**
     * With a timestamp of -1 isStreamable stays false, so the file is never prepared or played.
     */
    public static VideoFragment instanceToPlayLocallyStoredFile(String filePath, double timestamp) {
        VideoFragment fragment = new VideoFragment();
        fragment.setLocallyStoredFilePath(filePath);
        fragment.setTimestamp(timestamp);
        return fragment;
    }

    /**
     * As with the stored file, the URL plays only when timestamp is above -1; the value is in
     * seconds and converted to milliseconds when seeking.
     */
    public static VideoFragment instanceForStreaming(String streamingUrl, double timestamp) {
        VideoFragment fragment = new VideoFragment();
        fragment.setStreamingUrl(streamingUrl);
        fragment.setTimestamp(timestamp);
        return fragment;
    }


    // Let's setup my surface for the video
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        // Runs on the UI thread when the TextureView's surface is ready, which is the earliest
        // point a player can render video.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Create the surface that the videoMedia will play on.
            Surface s = new Surface(surface);
            // A new player is created on every surface; the previous one is released first and
            // prepared again.
            if (rawMediaPlayer != null) {
                // Cancelling with interruption before releasing stops a pending prepare from
                // handing out the player that is about to be released.
                if (readyMediaPlayer != null) {
                    readyMediaPlayer.cancel(true);
                }
                readyMediaPlayer = null;
                rawMediaPlayer.release();
                isPlayerInitialised = false;
            }
            rawMediaPlayer = new MediaPlayer();
            rawMediaPlayer.setSurface(s);
            // Setup prepared player if possible..
            if ((videoMedia != null && !isPlayerInitialised()) || isStreamable()) {
                readyMediaPlayer = prepareMediaPlayer();
                // A stream is started by updateStreamingForTimestamp once prepare returns; for
                // exercise media resumeVideo here blocks on the Future until prepare finishes.
                if (!isStreamable()) {
                    resumeVideo();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * True from the moment prepare is submitted until a failure or release clears the Future, so
     * it does not mean preparation has finished.
     */
    public boolean hasPlayer() {
        return this.readyMediaPlayer != null;
    }

    /**
     * Only resident exercise media gets the cross-fade: the still image fades out over 1 s and is
     * then removed, after which the video view fades from 0.1 to full opacity over 2 s. Playback
     * resumes as the fade-in starts, so the first frames appear under the rising alpha; for any
     * other source nothing happens.
     */
    public void hideStillImageAndResumeVideo() {
        if (videoMedia != null && videoMedia.isResident()) {
            mTextureView.setAlpha(0f);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(stillImageView, "alpha", 1f, 0f);
            fadeOut.setDuration(1000);

            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mTextureView, "alpha", .1f, 1f);
            fadeIn.setDuration(2000);

            final AnimatorSet mAnimatorSet = new AnimatorSet();
            final AnimatorSet mAnimatorSetFadeIn = new AnimatorSet();

            mAnimatorSet.play(fadeOut);
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    stillImageView.setVisibility(View.GONE);
                    mTextureView.setAlpha(.1f);
                    mAnimatorSetFadeIn.play(fadeIn);
                    mAnimatorSetFadeIn.start();
                    resumeVideo();

                }
            });

            mAnimatorSet.start();
        }
    }

    /**
     * Blocks until any pending prepare completes; false when there is no player or preparing
     * failed.
     */
    public boolean isVideoPlaying() {
        MediaPlayer mediaPlayer = getReadyMediaPlayer();
        if(mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * The progress spinner is shown up front only for streamable sources; resumeVideo hides it
     * once playback starts and the info listener toggles it while buffering.
     */
    protected void initStreamingProgress(View view) {
        streamingProgress = (ProgressBar) getView().findViewById(R.id.streaming_progress);
        if(isStreamable()) {
            streamingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only Execution and ExecutionSet (via its execution) are handled; any other meme type leaves
     * the current player untouched. Looping is turned off for yoga and mixed-yoga exercises, and
     * the first available video is used. If no surface player exists yet, the prepare task finds
     * rawMediaPlayer null and returns null; the surface callback then prepares again because
     * isPlayerInitialised is false.
     */
    public void initialiseVideoForMeme(MemeObject meme) {
        if (meme != null) {
            Execution exercise = null;
            if (meme instanceof ExecutionSet) {
                exercise = ((ExecutionSet) meme).execution;
            } else if (meme instanceof Execution) {
                exercise = (Execution) meme;
            }
            if (exercise != null) {
                this.setShouldLoopVideo(!exercise.isYoga() && !exercise.isMixedYoga());

                Exercise e = exercise.chosenExercise();
                Meme m = e.exerciseExecutionMeme();

                List<Media> videoMedia = null;
                if (m != null) {
                    videoMedia = m.getAvailableVideoMedia();
                }

                if (videoMedia != null && videoMedia.size() > 0) {
                    this.videoMedia = videoMedia.get(0);
                    if (rawMediaPlayer != null) {
                        // reset() returns an existing player to its idle state so setDataSource
                        // can be called on it again.
                        rawMediaPlayer.reset();
                    }
                    isPlayerInitialised = false;
                    readyMediaPlayer = prepareMediaPlayer();
                } else {
                    Log.w(TAG, "Got exercise w/ no video??");
                    this.videoMedia = null;
                    if (readyMediaPlayer != null) {
                        this.readyMediaPlayer.cancel(true);
                    }
                    this.readyMediaPlayer = null;
                    // With no video, the player is released and cleared so later playback calls
                    // find nothing to play.
                    if (rawMediaPlayer != null) {
                        rawMediaPlayer.release();
                    }
                    rawMediaPlayer = null;
                }
            }
        }
    }

    public boolean isStillImageVisible() {
        return this.stillImageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs both a source and a timestamp: a URL with timestamp -1 gives false, the same URL with
     * timestamp 0 gives true.
     */
    protected boolean isStreamable() {
        return (hasStreamingUrl() || hasLocallyStoredDvdFilePath()) && hasValidStreamingTimestamp();
    }

    /**
     * Unlike isVideoPlaying, this also requires the position-polling timer to be running.
     */
    public boolean isStreaming() {
        MediaPlayer mediaPlayer = getReadyMediaPlayer();
        return isStreamable() &&
                mediaPlayer != null &&
                mediaPlayer.isPlaying() &&
                streamingTimer != null;
    }

    public boolean isPlayerInitialised() {
        return this.isPlayerInitialised;
    }

    /**
     * Views are looked up here rather than in onCreateView; attaching the surface listener is what
     * eventually triggers player creation. The still image is shown only when the meme is an
     * Execution, so an ExecutionSet gets no still image.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sActivity = getActivity();
        final View view = this.getView();
        if (view != null) {
            mTextureView = (TextureView) getView().findViewById(R.id.video_view);
            stillImageView = (ImageView) getView().findViewById(R.id.workout_still_image);
            initStreamingProgress(view);

            if (mTextureView != null) {
                mTextureView.setSurfaceTextureListener(surfaceTextureListener);
            }
            if (memeObject != null && memeObject instanceof Execution) {
                Execution e = (Execution) memeObject;
                setStillImageOnView(e.chosenExercise());
                stillImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a WorkoutTemplateDisplayActivity host subscribes to audio playback state. The sActivity
     * check means only the first of the two onAttach overloads to run subscribes, so the
     * subscription is not made twice.
     */
    @Override
    public void onAttach(Context context) {
        if ((sActivity == null) && (context instanceof WorkoutTemplateDisplayActivity)) {
            sActivity = (Activity) context;
            this.attachWorkoutDisplayActivity((WorkoutTemplateDisplayActivity) context);
        }
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        if ((sActivity == null) && (activity instanceof WorkoutTemplateDisplayActivity)) {
            sActivity = activity;
            this.attachWorkoutDisplayActivity((WorkoutTemplateDisplayActivity) activity);
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_video, null);
    }

    /**
     * The streaming timer is stopped before the player is released, so no poll runs against the
     * player while it is being released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelStreamingUpdates();
        this.releaseMediaPlayer();
        this.isPlayerInitialised = false;
        if (playbackSubscription != null && !playbackSubscription.isDisposed()) {
            playbackSubscription.dispose();
        }
    }

    /**
     * Clearing sActivity stops a prepare that is still running from posting UI work or completion
     * events to a detached fragment.
     */
    @Override
    public void onDetach() {
        cancelStreamingUpdates();
        if (playbackSubscription != null && !playbackSubscription.isDisposed()) {
            playbackSubscription.dispose();
        }
        playbackSubscription = null;
        sActivity = null;
        super.onDetach();
    }

    /**
     * Analytics are sent only for an actual transition from playing to paused; position polling is
     * stopped in every case.
     */
    public void pauseVideo() {
        MediaPlayer mediaPlayer = getReadyMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            SegmentAnalyticsTrack.Video.playbackPaused(getExerciseName());
            mediaPlayer.pause();
        }
        cancelStreamingUpdates();
    }

    /**
     * Each call submits to a fresh single-thread executor, and the task reads the fields when it
     * runs, not when it is submitted. The source is chosen in order: resident bundled asset,
     * resident stored file, then stored path or streaming URL. The player is configured, prepared
     * synchronously on the worker thread, and returned. On any listed failure both player fields
     * are cleared and null is returned, so callers see no player.
     */
    protected Future<MediaPlayer> prepareMediaPlayer() {
        return Executors.newSingleThreadExecutor().submit(new Callable<MediaPlayer>() {
            @Override
            public MediaPlayer call() throws Exception {
                if (rawMediaPlayer != null) {
                    try {
                        if (videoMedia != null && videoMedia.isResident()) {
                            if (videoMedia.isAssetMedia()) {
                                AssetFileDescriptor afd = videoMedia.getAssetFD();
                                // A length of -1 is AssetFileDescriptor.UNKNOWN_LENGTH; such an
                                // asset cannot be passed with an offset and length, so the media
                                // is marked as not resident and the IOException routes into the
                                // common failure handling.
                                if (afd.getLength() != -1) {
                                    try {
                                        rawMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                    } finally {
                                        // MediaPlayer takes what it needs during setDataSource, so
                                        // the descriptor can be closed as soon as the call
                                        // returns.
                                        afd.close();
                                    }
                                } else {
                                    afd.close();
                                    if (readyMediaPlayer != null) {
                                        readyMediaPlayer.cancel(true);
                                    }
                                    readyMediaPlayer = null;
                                    rawMediaPlayer = null;
                                    videoMedia.setResident(false);
                                    throw new IOException("Thought I had good asset, but don't");
                                }
                            } else {
                                // A null stream is treated like a bad asset: the media is marked
                                // as not resident and preparing fails.
                                FileInputStream stream = videoMedia.getFileInputStream();
                                if (stream != null) {
                                    try {
                                        rawMediaPlayer.setDataSource(stream.getFD());
                                    } finally {
                                        stream.close();
                                    }
                                } else {
                                    if (readyMediaPlayer != null) {
                                        readyMediaPlayer.cancel(true);
                                    }
                                    readyMediaPlayer = null;
                                    rawMediaPlayer = null;
                                    videoMedia.setResident(false);
                                    throw new IOException("Thought I had good media, but don't");
                                }
                            }
                        } else if (isStreamable()) {
                            if (hasLocallyStoredDvdFilePath()) {
                                rawMediaPlayer.setDataSource(locallyStoredFilePath);
                            } else {
                                rawMediaPlayer.setDataSource(streamingUrl);
                            }
                        }
                        // Scaling with cropping fills the output; adjustAspectRatio then corrects
                        // the TextureView's stretching.
                        rawMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                        rawMediaPlayer.setLooping(shouldLoopVideo);
                        // prepare() blocks until the source is ready, which for a network stream
                        // can take a while; this is why it runs off the UI thread.
                        rawMediaPlayer.prepare();

                        // Sizing touches views and must run on the UI thread.
                        // updateStreamingForTimestamp there also starts a stream at its timestamp;
                        // it waits briefly in getReadyMediaPlayer because this task has not yet
                        // returned when the runnable is posted.
                        if (sActivity != null) {
                            sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int videoWidth = rawMediaPlayer.getVideoWidth();
                                    int videoHeight = rawMediaPlayer.getVideoHeight();
                                    adjustAspectRatio(videoWidth, videoHeight);
                                    updateStreamingForTimestamp();
                                }
                            });
                        }
                        // For streamed or stored sources, the end of playback stops polling and
                        // posts a completion event in place of a position.
                        rawMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (VideoFragment.this.isStreamable() && sActivity != null) {
                                    // Kill the timer for updates.
                                    cancelStreamingUpdates();

                                    // If we complete the video, we want to cause the update to fire.
                                    StreamingProcessingQueue.EventItem item = new StreamingProcessingQueue.EventItem(StreamingProcessingQueue.EventItem.STREAMING_COMPLETION_EVENT);
                                    StreamingProcessingQueue.getSharedQueue().getEventObject().onNext(item);
                                }
                            }
                        });
                        // Reached only when every step above succeeded.
                        isPlayerInitialised = true;
                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                        if (readyMediaPlayer != null) {
                            readyMediaPlayer.cancel(true);
                        }
                        readyMediaPlayer = null;
                        if (rawMediaPlayer != null) {
                            rawMediaPlayer.release();
                        }
                        rawMediaPlayer = null;
                        Log.e(TAG, "video error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Null after any failure, which getReadyMediaPlayer passes on to callers.
                return rawMediaPlayer;
            }
        });
    }

    public void resumeVideo() {
        // A streaming source that is still preparing is started by updateStreamingForTimestamp
        // once prepare() returns, so the caller does not wait for it here.
        if (isStreamable() && readyMediaPlayer != null && !readyMediaPlayer.isDone()) {
            return;
        }
        // Reached only when the Future is done or the source is not streamable; for non-streamable
        // media this may block on the UI thread until prepare finishes.
        MediaPlayer mediaPlayer = getReadyMediaPlayer();
        if (mediaPlayer != null) {
            // A streaming URL can only be played with a valid timestamp or a locally stored file.
            if (!hasStreamingUrl() || hasValidStreamingTimestamp() || hasLocallyStoredDvdFilePath()) {
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e(TAG, "Error resuming video" + what + ":" + extra);
                        return false;
                    }
                });
                if (mTextureView != null && mTextureView.getVisibility() != View.VISIBLE) {
                    mTextureView.setVisibility(View.VISIBLE);
                }
                mediaPlayer.start();
                SegmentAnalyticsTrack.Video.playbackStarted(getExerciseName());
                // Polling and the buffering listener are set up only once start() has actually put
                // the stream into the playing state.
                if (isStreamable() && mediaPlayer.isPlaying()) {
                    startStreamingUpdates();
                    streamingProgress.setVisibility(View.GONE);
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    streamingProgress.setVisibility(View.GONE);
                                    return true;
                                // Starting the video after a small buffering period. Captured when number is 3
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    streamingProgress.setVisibility(View.GONE);
                                    return true;
                                // Buffering start brings the spinner back and is reported to
                                // analytics; end of buffering or first rendered frame hides it
                                // again.
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    streamingProgress.setVisibility(View.VISIBLE);
                                    SegmentAnalyticsTrack.Video.playbackBufferStarted();
                                    return true;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    protected void setLocallyStoredFilePath(String locallyStoredFilePath) {
        this.locallyStoredFilePath = locallyStoredFilePath;
    }

    public void setShouldLoopVideo(boolean shouldLoopVideo) {
        this.shouldLoopVideo = shouldLoopVideo;
    }

    protected void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    protected void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Relative seek in milliseconds; targets outside the clip are ignored rather than clamped.
     * Example: at 10000 ms, skipping -15000 gives -5000 and nothing happens; skipping +5000 in a
     * 60000 ms clip seeks to 15000. A target of exactly 0 is also ignored.
     */
    public void skipMediaPlaybackBy(int milliseconds) {
        MediaPlayer mediaPlayer = getReadyMediaPlayer();
        if (mediaPlayer != null) {
            int currentlyAt = mediaPlayer.getCurrentPosition();
            int expectedStartAt = currentlyAt + milliseconds;
            if (expectedStartAt > 0 && expectedStartAt < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(expectedStartAt);
            }
        }
    }

    /**
     * Timestamp is in seconds; restarts the current stream from that point if one is prepared.
     */
    public void updateStreamingForTimestamp(double newTimestamp) {
        setTimestamp(newTimestamp);
        updateStreamingForTimestamp();
    }

    /**
     * TextureView stretches the video to fill the view, so the frame is scaled further along one
     * axis to restore the video's proportions, cropping the overflow. Example: a 1080x1920 view
     * (ratio 0.5625) showing 1920x1080 video (1.778) gives sx = 1.778 / 0.5625 ≈ 3.16 and sy = 1.
     * Scaling uses the matrix's default pivot at the top-left corner.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {

        if (mTextureView == null)
            return;

        int control_width, control_height;

        control_width = mTextureView.getWidth();
        control_height = mTextureView.getHeight();

        double aspectRatio = (double) videoWidth / videoHeight;
        double viewRatio = (double) control_width / control_height;

        double sx = 1f, sy = 1f;

        if (viewRatio > aspectRatio) {
            sy = viewRatio / aspectRatio;
        } else if (viewRatio < aspectRatio) {
            sx = aspectRatio / viewRatio;
        }

        StringBuilder sbuild = new StringBuilder();
        sbuild.append("viewWidth is ").append(control_width).append(" viewHeight is: ").append(control_height).append("\n")
                .append("sx is: ").append(sx).append("\n")
                .append("sy is: ").append(sy);

        Matrix transformation = new Matrix();
        mTextureView.getTransform(transformation);

        transformation.setScale((float) sx, (float) sy);

        mTextureView.setTransform(transformation);
    }

    /**
     * The state stream is observed on the main looper, so resumeVideo and pauseVideo run on the UI
     * thread; sActivity must already be set when this runs. STOPPED resets the timestamp to -1,
     * which makes isStreamable false until a new timestamp is set.
     */
    private void attachWorkoutDisplayActivity(WorkoutTemplateDisplayActivity workoutDisplayActivity) {
        if (playbackSubscription == null || playbackSubscription.isDisposed()) {
            if (playbackSubscription != null && !playbackSubscription.isDisposed()) {
                playbackSubscription.dispose();
            }
            playbackSubscription = workoutDisplayActivity.getAudioQueue().playbackStatePublishSubject
                    .observeOn(AndroidSchedulers.from(sActivity.getMainLooper()))
                    .subscribe(new Consumer<AudioQueue.MediaPlaybackState>() {
                        @Override
                        public void accept(AudioQueue.MediaPlaybackState mediaPlaybackState) throws Exception {
                            switch (mediaPlaybackState) {
                                case PLAYING:
                                    resumeVideo();
                                    break;
                                case PAUSED:
                                    pauseVideo();
                                    break;
                                case STOPPED:
                                    timestamp = -1;
                                    break;
                            }
                        }
                    });
        }
        // Register for audio updates
    }

    /**
     * Safe to call repeatedly; it also runs from the timer's own thread when the player has gone
     * away.
     */
    private void cancelStreamingUpdates() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (streamingTimer != null) {
            streamingTimer.cancel();
            streamingTimer = null;
        }
    }

    /**
     * A meme that is null or not an Execution, such as an ExecutionSet, throws inside the try and
     * yields an empty name.
     */
    private String getExerciseName() {
        try {
            Execution e = (Execution) memeObject;
            return e.chosenExercise().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Waits on the Future, so on the UI thread it blocks until prepare finishes. Returns null when
     * there is no Future, it was cancelled, or waiting failed.
     */
    private MediaPlayer getReadyMediaPlayer() {
        MediaPlayer mediaPlayer = null;
        try {
            if (readyMediaPlayer != null && !readyMediaPlayer.isCancelled()) {
                mediaPlayer = readyMediaPlayer.get();
            }
        } catch (InterruptedException | ExecutionException | CancellationException e) {
        }

        return mediaPlayer;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as absent.
     */
    private boolean hasLocallyStoredDvdFilePath() {
        return !TextUtils.isEmpty(locallyStoredFilePath);
    }

    private boolean hasStreamingUrl() {
        return !TextUtils.isEmpty(streamingUrl);
    }

    private boolean hasValidStreamingTimestamp() {
        // streaming media should be timestamped seconds, but media player uses milliseconds
        return timestamp > -1;
    }

    /**
     * The playing player is stopped, reset and then released. videoMedia is cleared too, so a
     * later surface does not prepare exercise media again.
     */
    private void releaseMediaPlayer() {
        if (readyMediaPlayer != null) {
            readyMediaPlayer.cancel(true);
        }
        if (rawMediaPlayer != null) {
            if (rawMediaPlayer.isPlaying()) {
                rawMediaPlayer.stop();
            }
            rawMediaPlayer.reset();
            rawMediaPlayer.release();
        }
        this.videoMedia = null;
        this.audioFocusRequest = null;
        this.readyMediaPlayer = null;
        this.rawMediaPlayer = null;
        this.isPlayerInitialised = false;
    }

    private void setMemeObject(MemeObject memeObject) {
        this.memeObject = memeObject;
    }

    /**
     * Yoga exercises use their intro meme for the still image. Among the image media the tallest
     * is kept; when the meme is null the default background is decoded at a quarter of its width
     * and height (a sixteenth of its pixels) to save memory. A meme with no image media leaves the
     * view unchanged.
     */
    private void setStillImageOnView(Exercise exercise) {
        Meme meme = null;
        if (exercise.isYoga()) {
            meme = exercise.getIntroExerciseExecutionMeme();
        } else {
            meme = exercise.exerciseExecutionMeme();
        }

        if (meme != null) {
            List<Media> media = meme.getImageMedia();

            InputStream stream = null;
            Media mediaToDisplay = null;
            for (int a = 0; media != null && a < media.size(); a++) {
                Media m = media.get(a);
                if (m != null) {
                    if (mediaToDisplay != null) {
                        Log.e(TAG, mediaToDisplay.toString());
                    }
                    // Keep the tallest image; images without a height never replace the current one
                    if (mediaToDisplay == null ||
                            (mediaToDisplay.height != null &&
                                    m.height != null &&
                                    mediaToDisplay.height < m.height)) {
                        mediaToDisplay = m;
                    }
                }
            }
            try {
                if (mediaToDisplay != null) {
                    // Create Bitmap from image
                    stream = mediaToDisplay.getInputStream();
                    stillImageView.setImageBitmap(BitmapFactory.decodeStream(stream));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;

            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_bg, options);
            this.stillImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Any running timer is cancelled first, so at most one poller exists. Polls start after 500 ms
     * and repeat every 500 ms on the Timer thread, posting the position in milliseconds; a missing
     * player stops the polling.
     */
    private void startStreamingUpdates() {
        // Create a timer for polling playback position updates
        if (timerTask != null || streamingTimer != null) {
            cancelStreamingUpdates();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer = getReadyMediaPlayer();
                if (mediaPlayer != null) {
                    StreamingProcessingQueue.EventItem item = new StreamingProcessingQueue.EventItem(mediaPlayer.getCurrentPosition());
                    StreamingProcessingQueue.getSharedQueue().getEventObject().onNext(item);
                } else {
                    cancelStreamingUpdates();
                }
            }
        };

        streamingTimer = new Timer();
        streamingTimer.schedule(timerTask, 500, 500);
    }

    /**
     * Example: a timestamp of 12.5 s seeks to 12500 ms. resumeVideo afterwards attaches the error
     * and info listeners, hides the spinner and starts position polling.
     */
    private void updateStreamingForTimestamp() {
        MediaPlayer mediaPlayer = getReadyMediaPlayer();
        if (isStreamable() && mediaPlayer != null) {
            // media player uses milliseconds to control streaming, multiply by 1000 to get milliseconds
            int expectedStartAt = (int) (timestamp * 1000);
            // Start before seeking, then resume.
            mediaPlayer.start();
            mediaPlayer.seekTo(expectedStartAt);
            resumeVideo();
        }
    }
}
