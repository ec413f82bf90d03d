/*
 * Shows a social card that moves 300 pixels to the left when tapped and returns to its place when
 * the close button is pressed.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.evsatec.galloway.R;

public class SocialCardViewFragment extends CardBaseFragment {
    private ImageButton imageButtonClose;
    private ImageButton imageButtonView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_day_social_card_view, container, false);
        final CardView cardView = (CardView) view.findViewById(R.id.card_view);
        imageButtonClose = (ImageButton) view.findViewById(R.id.image_btn_close);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The translation is absolute, so repeated taps keep the card at -300 rather than
                // moving it further.
                cardView.setTranslationX(-300);
            }
        });
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 0 puts the card back no matter how many times it was tapped.
                cardView.setTranslationX(0);
            }
        });
        return view;
    }
}
