/*
 * Plays a streamed audio workout with the media player setup it inherits from VideoFragment, and
 * shows an exercise title above it. The factory sets the stream URL, start timestamp and name
 * before the fragment is attached. onCreateView inflates the audio layout. onActivityCreated then
 * wires the streaming progress view and the title, creates a new MediaPlayer, and prepares it only
 * when isStreamable accepts the URL.
 */
package com.lannorix.jillianmichaels.fragments.audioWorkoutFragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.fragments.VideoFragment;
import com.evsatec.galloway.R;

public class AudioStreamWorkoutFragment extends VideoFragment {

    private String exerciseName;
    private TextView exerciseNameTitleTextView;

    /**
     * The exercise name is kept only in a field, not in the arguments Bundle.
     */
    public static AudioStreamWorkoutFragment instanceForStreaming(String url, double timestamp,
                                                                  String exerciseName){
        AudioStreamWorkoutFragment videoWorkoutFragment = new AudioStreamWorkoutFragment();
        videoWorkoutFragment.setStreamingUrl(url);
        videoWorkoutFragment.setTimestamp(timestamp);
        videoWorkoutFragment.setExerciseName(exerciseName);
        return videoWorkoutFragment;
    }

    private void setExerciseName(String exerciseName){
        this.exerciseName = exerciseName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mandatory super call
        super.onActivityCreated(savedInstanceState);
        sActivity = getActivity();
        View mView = getView();
        if(mView != null) {
            initStreamingProgress(mView);
            exerciseNameTitleTextView = mView.findViewById(R.id.exercise_name_title);
            // A null or empty name leaves whatever title text the layout already holds.
            if(!TextUtils.isEmpty(exerciseName)) {
                exerciseNameTitleTextView.setText(exerciseName);
            }
        }
        // init the actual raw mediaplayer
        rawMediaPlayer = new MediaPlayer();
        if(isStreamable()){ // check streaming url validity
            readyMediaPlayer = prepareMediaPlayer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        // Inflating with a null parent means the layout_* attributes on the XML root are not
        // applied.
        mView = inflater.inflate(R.layout.fragment_audio_stream_workout, null);
        return mView;
    }

}
