/*
 * Intro screen that plays a looping, initially muted video on a TextureView. It offers continue,
 * sign-in, replay and mute controls. When a connection is available, onResume connects a surface
 * listener that creates and asynchronously prepares a MediaPlayer. On prepare the video is scaled
 * and started muted. The first rendered frame reveals the video controls and hides the buffering
 * indicators. The player is released on pause, on error and on setup failure. A checked mute box
 * means sound on, and any volume-change broadcast checks it.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseCore;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.io.IOException;

public class IntroFragment extends Fragment
{
	static final String TAG = IntroFragment.class.getSimpleName();

	/**
	 * Shared by the surface listener, click handler and lifecycle methods; it is null whenever no
	 * player exists, and every user checks for that.
	 */
	MediaPlayer mediaPlayer;

	private TextureView videoView;
	private CheckBox muteButton;
	private VolumeChangeReceiver receiver = new VolumeChangeReceiver();
	/**
	 * Records whether registration happened (only under OnboardingActivity), so onDestroy
	 * unregisters only then.
	 */
	private boolean receiverRegistered;
	private TextView replayBtnLabelText;
	private View replayButton;
	private View bufferingVideoProgressView;
	private View bufferingVideoTextView;
	protected Button continueButton;
	private Button signInButton;

	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
		{
			// This local Surface is released in the finally block once it has been handed to the
			// player.
			Surface surface = new Surface(surfaceTexture);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setSurface(surface);

			if (mediaPlayer != null) {
				try {
					mediaPlayer.setDataSource(getIntroMediaSource());
					mediaPlayer.setLooping(true);
					mediaPlayer.prepareAsync();
					// Playback starts muted to match the unchecked mute box that onResume sets.
					mediaPlayer.setOnPreparedListener(mp -> {
						adjustAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
						mp.start();
						muteAudio();
					});
					mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							// Returning true marks this info event as handled; other events return
							// false.
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								showVideoButtons();
								hideBufferingVideoText();
								return true;
							}
							return false;
						}
					});
					// Returning false lets MediaPlayer go on to its completion handling; no
					// completion listener is set here.
					mediaPlayer.setOnErrorListener((mediaPlayer, i, j) -> {
						releaseMediaPlayer();
						hideBufferingVideoText();
						return false;
					});
				} catch (IllegalArgumentException e) {
					onPlayerSetupFailed(e);
				} catch (SecurityException e) {
					onPlayerSetupFailed(e);
				} catch (IllegalStateException e) {
					onPlayerSetupFailed(e);
				} catch (IOException e) {
					onPlayerSetupFailed(e);
				} finally {
					surface.release();
				}
				
			}

		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
		{
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
		{
			// The texture is released here and true is returned to TextureView.
			if (surfaceTexture != null)
			{
				surfaceTexture.release();
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
	};

	/**
	 * Builds a scale matrix around the view centre; the int/float divisions are done in float.
	 * Example for both video sides larger: a 1920x1080 video in a 1080x600 view gives sx 1.78 and
	 * sy 1.8. Example for both sides smaller: 640x360 in 1080x1920 gives sx 1920/360 = 5.33 and sy
	 * 1080/640 = 1.69. Example for the view wider only: 1280x1920 in 1440x1280 gives hScale 1.125,
	 * vScale 0.667, so sx 1 and sy 1.69. Any other size combination, such as equal sizes, leaves
	 * the scale at 1.
	 */
	final void adjustAspectRatio(float videoWidth, float videoHeight)
	{
		int viewWidth = videoView.getWidth();
		int viewHeight = videoView.getHeight();
		float sx = 0;
		float sy = 0;
		if (videoWidth > viewWidth && videoHeight > viewHeight )
		{
			sx = videoWidth / viewWidth ;
			sy = videoHeight / viewHeight ;
		}
		else if (videoWidth < viewWidth && videoHeight < viewHeight )
		{
			sx = viewHeight / videoHeight ;
			sy = viewWidth / videoWidth ;
		}
		else if (viewWidth > videoWidth )
		{
			float hScale = viewWidth / videoWidth ;
			float vScale = viewHeight / videoHeight ;
			sx = 1;
			sy = hScale / vScale;
		}
		else if (viewHeight > videoHeight )
		{
			float vScale = viewHeight / videoHeight ;
			float hScale = viewWidth / videoWidth ;
			sx = vScale / hScale;
			sy = 1;
		}
		else
		{
			sx = 1;
			sy = 1;
		}
		int cx = viewWidth / 2;
		int cy = viewHeight / 2;
		Matrix matrix = new Matrix();
		matrix.setScale(sx, sy, cx, cy);
		videoView.setTransform(matrix);
	}

	final void muteAudio()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.setVolume(0, 0);
		}
	}

	protected void unmuteAudio()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.setVolume(1.0f, 1.0f);
		}
	}

	/**
	 * Stops only if playing, then resets and releases the player, and nulls the field so a later
	 * call does nothing.
	 */
	final void releaseMediaPlayer()
	{
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void onPlayerSetupFailed(Exception e)
	{
		Log.e(TAG, "Intro video could not be prepared", e);
		releaseMediaPlayer();
		hideBufferingVideoText();
	}

	/**
	 * Continue and sign-in both trigger the FCM token fetch after navigating. Replay acts only
	 * while the video is playing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			int buttonId = v.getId();
			if (buttonId == R.id.continue_btn)
			{
				// Advancing requires an OnboardingActivity host; the sign-in branch casts without
				// that check.
				if (getActivity() instanceof OnboardingActivity) ((OnboardingActivity)getActivity()).showNextScreen();
			}
			else if (buttonId == R.id.sign_in_btn)
			{
				((OnboardingActivity)getActivity()).showLoginFragment();
				SegmentAnalyticsTrack.AppOnboarding.welcomeLogin();
			}
			else if ((buttonId == R.id.replay_btn || buttonId == R.id.replay_btn_label_text) && mediaPlayer != null && mediaPlayer.isPlaying())
			{
				mediaPlayer.seekTo(0);
				// Checking the mute box unmutes through its listener, so a replay also sends an
				// "Unmute" event if the box was unchecked.
				muteButton.setChecked(true);
				sendVideoActionToSegment("Replay");
			}

			if (buttonId == R.id.continue_btn || buttonId == R.id.sign_in_btn)
			{
				FirebaseCore.forceFetchFcmTokenToUserPreferences();
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View fragView = getView();
		videoView = (TextureView) fragView.findViewById(R.id.intro_video_view);
		muteButton = (CheckBox) fragView.findViewById(R.id.mute_btn);
		continueButton = (Button) fragView.findViewById(R.id.continue_btn);
		signInButton = (Button) fragView.findViewById(R.id.sign_in_btn);
		replayButton = fragView.findViewById(R.id.replay_btn);
		replayBtnLabelText = (TextView) fragView.findViewById(R.id.replay_btn_label_text);
		bufferingVideoTextView = fragView.findViewById(R.id.buffering_video_textview);
		bufferingVideoProgressView = fragView.findViewById(R.id.buffering_video_progress);
		((ProgressBar) bufferingVideoProgressView).getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		// Checked means sound on. The listener fires only when the checked state actually changes.
		muteButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked)
			{
				unmuteAudio();
				sendVideoActionToSegment("Unmute");
			}
			else
			{
				muteAudio();
				sendVideoActionToSegment("Mute");
			}
		});

		if (getActivity() instanceof OnboardingActivity)
		{
			// Listens to system volume-change broadcasts so that pressing volume keys turns the
			// video sound on.
			getActivity().registerReceiver(receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
			receiverRegistered = true;
		}

		continueButton.setOnClickListener(onClickListener);
		signInButton.setOnClickListener(onClickListener);
		replayButton.setOnClickListener(onClickListener);
		replayBtnLabelText.setOnClickListener(onClickListener);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_intro, container, false);
	}

	@Override
	public void onDestroy()
	{
		if (receiverRegistered)
		{
			requireActivity().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The player is always released on pause; onResume builds a new one.
		unmuteAudio();
		releaseMediaPlayer();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		if (UtillFunctions.checkConnection(getActivity().getApplicationContext()))
		{
			videoView.setSurfaceTextureListener(surfaceTextureListener);
			// If the texture already exists, the listener will not be called for it again, so it
			// is called directly here.
			if (videoView.isAvailable())
			{
				surfaceTextureListener.onSurfaceTextureAvailable(videoView.getSurfaceTexture(), videoView.getWidth(), videoView.getHeight());
			}
			// Resets to muted; if the box was checked, this goes through the listener and sends a
			// "Mute" event.
			muteButton.setChecked(false);
		}
		else
		{
			// Without a connection no player is created, and the buffering views stay visible.
			releaseMediaPlayer();
		}
	}

	protected void showVideoButtons()
	{
		muteButton.setVisibility(View.VISIBLE);
		replayButton.setVisibility(View.VISIBLE);
		replayBtnLabelText.setVisibility(View.VISIBLE);

		continueButton.setBackgroundResource(R.drawable.btn_continue);
	}

	protected void hideBufferingVideoText()
	{
		bufferingVideoTextView.setVisibility(View.GONE);
		bufferingVideoProgressView.setVisibility(View.GONE);
	}

	private void sendVideoActionToSegment(String action)
	{
		SegmentAnalyticsTrack.OtherEvents.introVideo(action, "1.0.7");
	}

	/**
	 * Subclasses may override this; the string is passed unchanged to setDataSource.
	 */
	protected String getIntroMediaSource()
	{
		return "T7hh0fR";
	}

	private class VolumeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only checks the box when it is unchecked, so repeated volume broadcasts do not send
			// repeated "Unmute" events.
			if ( !muteButton.isChecked()) muteButton.setChecked(true);
		}
	}
}
