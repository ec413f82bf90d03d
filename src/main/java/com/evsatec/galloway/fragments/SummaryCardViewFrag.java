/*
 * Shows one text description in the summary card, with carriage returns turned into newlines so
 * text that uses them still breaks lines.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evsatec.galloway.R;

public class SummaryCardViewFrag extends WorkoutPrefsCardBaseFrag {

    private String description;

    public SummaryCardViewFrag() {
    }

    public SummaryCardViewFrag(String description) {
        this.description = description;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView descriptionTv = (TextView) view.findViewById(R.id.summary_desc_text_view);

        // A null description, as left by the no-argument constructor, shows as empty text; a
        // carriage return plus newline pair becomes two newlines.
        if(description == null) description = "";
        String desc = description.replace("\r", "\n");
        descriptionTv.setText(desc);
    }

    @Override
    protected void updateData() {

    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_summary_card_view;
    }

}
