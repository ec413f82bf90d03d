/*
 * Shows the workout location as a label and a matching icon. The no-argument constructor picks
 * "Outside" or "Treadmill" from the outdoor preference, and the other constructor takes the
 * location as given. onViewCreated fills the label and icon only for a non-null location that is
 * not the text "null". Only "Outside", in any letter case, gets the outside icon.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.R;

public class LocationFrag extends Fragment {

    /**
     * Fixed at construction and read back through getWorkoutLocation.
     */
    private final String workoutLocation;

    public LocationFrag() {
        String location = UserPreferences.isOutdoorSelected() ? "Outside" : "Treadmill";
        workoutLocation = location;
    }

    public LocationFrag(String workoutLocation) {
        this.workoutLocation = workoutLocation;
    }

    @DrawableRes
    private int getImageDrawableForSelectedMode() {
        // Treadmill is the default for an empty location, and any value other than "Outside" also
        // maps to it; for example, "Track" shows the treadmill icon.
        int resId = R.drawable.ic_treadmill_selected;
        if (!TextUtils.isEmpty(workoutLocation)) {
            resId = workoutLocation.equalsIgnoreCase("Outside") ? R.drawable.ic_outside_selected : R.drawable.ic_treadmill_selected;
        }

        return resId;
    }

    public String getWorkoutLocation() {
        return workoutLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_location, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView workoutLocationView = view.findViewById(R.id.location);
        ImageView selectedModeImg = view.findViewById(R.id.selected_mode_img);

        // A location that arrives as the text "null" is skipped like a real null, leaving the
        // layout's own text and image.
        if (workoutLocation != null && !workoutLocation.equalsIgnoreCase("null")) {
            workoutLocationView.setText(workoutLocation);
            selectedModeImg.setImageResource(getImageDrawableForSelectedMode());
        }
    }
}
