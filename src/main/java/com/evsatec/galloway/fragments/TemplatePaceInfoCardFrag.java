/*
 * Shows a workout template's projected distance and time on a card, converting stored meters to
 * miles or kilometers according to the user's unit preference. Either factory sets the two fields
 * before the view exists, and onViewCreated reads them once to fill three text views.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;

import java.util.Locale;

public class TemplatePaceInfoCardFrag extends WorkoutPrefsCardBaseFrag {

    /**
     * Distance in meters: onViewCreated always passes it through metersToMiles, so the numeric
     * factory must also be given meters.
     */
    private double projectedDist;
    private double projectTimeInSec;


    /**
     * Unit label only; the value itself is converted separately in onViewCreated from the same
     * preference.
     */
    private String getUnit(boolean metricPref) {
        return metricPref ? "km" : "miles";
    }

    public static TemplatePaceInfoCardFrag newInstance(double projectedDist, double projectTimeInSec) {
        TemplatePaceInfoCardFrag frag = new TemplatePaceInfoCardFrag();
        frag.projectedDist = projectedDist;
        frag.projectTimeInSec = projectTimeInSec;
        return frag;
    }

    public static TemplatePaceInfoCardFrag newInstance(WorkoutTemplate workoutTemplate) {
        TemplatePaceInfoCardFrag frag = new TemplatePaceInfoCardFrag();
        frag.projectedDist = workoutTemplate.projectedTotalDistanceInMeters();
        frag.projectTimeInSec = workoutTemplate.projectedTotalTime();
        return frag;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_template_pace_info_card;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView timeTv = (TextView) view.findViewById(R.id.min_info_tv);
        TextView distanceTv = (TextView) view.findViewById(R.id.miles_info_tv);
        TextView distanceUnitTv = (TextView) view.findViewById(R.id.miles_text);

        // Meters go to miles first and, for metric users, miles go on to kilometers, so both unit
        // paths start from one miles value.
        double distanceInMiles = UtilityMethods.metersToMiles(projectedDist);

        boolean usergPref = UserPreferences.UserWantsMetricUnits();
        double distanceToSet = usergPref ? UtilityMethods.milesToKM(distanceInMiles) : distanceInMiles;
        // Two decimals in the device locale, so 3.1069 shows as 3.11, with a comma separator in
        // locales that use one.
        distanceTv.setText(String.format(Locale.getDefault(), "%.2f", distanceToSet));
        timeTv.setText(UtilityMethods.timeDisplayForSeconds(projectTimeInSec, false, true));
        distanceUnitTv.setText(getUnit(usergPref));
    }

    @Override
    protected void updateData() {

    }
}
