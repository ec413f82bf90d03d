/*
 * Shows the frag_gw_jeff_audio_coaching layout as a static card, with no state or behaviour of its
 * own.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;

public class GW_JeffAudioCoachCardFrag extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_gw_jeff_audio_coaching, container,false);
    }
}
