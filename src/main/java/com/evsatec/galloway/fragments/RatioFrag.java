/*
 * Fragment that shows a single work/rest ratio string in its layout. The string is either built
 * from a CardioRatio's interval seconds or passed in directly.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.evsatec.galloway.R;

public class RatioFrag extends Fragment {

    /**
     * Final and set only in a constructor; the no-arg constructor leaves it null, so the view then
     * shows empty text.
     */
    private final String ratioText;

    public RatioFrag() {
        this((String) null);
    }

    public RatioFrag(CardioRatio cardioRatio) {
        // Both fields are whole seconds formatted by timeDisplayForSeconds and joined as
        // "interval/rest"; both Number fields must be non-null for intValue to work.
        final String interval = UtilityMethods.timeDisplayForSeconds(cardioRatio.exercise_interval.intValue(), false, true);
        final String rest = UtilityMethods.timeDisplayForSeconds(cardioRatio.rest_interval.intValue(), false, true);
        ratioText = String.format("%s/%s", interval, rest);
    }

    public RatioFrag(String ratioText) {
        this.ratioText = ratioText;
    }

    public String getCardioRatioString() {
        return ratioText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_ratio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView cardioRatio = view.findViewById(R.id.cardio_ratio);
        cardioRatio.setText(ratioText);
    }
}
