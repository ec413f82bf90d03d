/*
 * Shows a card's horizontal and vertical distance totals, taking meter counts from the argument
 * bundle that getInstance builds. onViewCreated runs the parent setup first, then, if arguments
 * exist, fills each distance's number view and unit label view. Both paths read the user's metric
 * preference at display time, so the same stored meters can show as km or meters, or as miles or
 * feet. Workout and calorie counts are put in the same bundle under literal keys and are not read
 * in this file.
 */
package com.evsatec.galloway.fragments.myJourney;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutsCaloriesCardViewFragment;
import com.evsatec.galloway.R;

import java.util.Locale;

public class GW_WorkoutCaloriesCardFrag extends WorkoutsCaloriesCardViewFragment {

    /**
     * The key string differs from the constant's name but holds the raw meter count; getInstance
     * and setUpDistanceUI must both use this constant so the write and the read match.
     */
    private static final String EXTRA_METERS_COUNT = "extra_miles_count";
    private static final String EXTRA_VERT_DISTANCE_METERS_COUNT = "extra_vert_distance_meters_count";

    /**
     * Parses the formatted distance string back to a number, so that helper must return plain
     * digits that Double.parseDouble accepts (a '.' decimal separator, no grouping), or this
     * throws NumberFormatException.
     */
    private double distanceForVerticalDistanceWithoutUnits(final int meters, final boolean userWantsMetricUnits){
        final String distanceApprox = UtilityMethods.distanceStringForMetersWithoutUnits(meters, userWantsMetricUnits);
        double distance = Double.parseDouble(distanceApprox);

        // The parsed value is treated as miles; only imperial users under 1000 feet get the feet
        // figure, e.g. if milesToFeet(0.1) is 528 the method returns 528 rather than 0.1.
        double distanceInFeet = UtilityMethods.milesToFeet(distance);
        if(!userWantsMetricUnits && distanceInFeet < 1000){
            distance = distanceInFeet;
        }

        return distance;
    }

    public static GW_WorkoutCaloriesCardFrag getInstance(final int workouts, final int calories, final int meters, final int verticalDistanceMeters){
        final GW_WorkoutCaloriesCardFrag frag = new GW_WorkoutCaloriesCardFrag();
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_VERT_DISTANCE_METERS_COUNT, verticalDistanceMeters);
        extras.putInt("extra_workout_count", workouts);
        extras.putInt("extra_calorie_count", calories);
        extras.putInt(EXTRA_METERS_COUNT, meters);
        frag.setArguments(extras);
        return frag;
    }

    /**
     * Metric switches to km only above 1000 meters, so exactly 1000 is labeled meters; imperial
     * shows feet only when the caller opts in and the raw meters come to under 1000 feet,
     * otherwise miles.
     */
    private String getUnitText(final int meters, final boolean userWantsMetricUnits, final boolean userConsidersFeet){
        String units;
        if (userWantsMetricUnits) {
            if (meters > 1000) {
                units = getString(R.string.km);
            } else {
                units = getString(R.string.meters);
            }
        } else {
            // see if it's less than 1000 feet
            double miles = UtilityMethods.metersToMiles(meters);
            double feet = UtilityMethods.milesToFeet(miles);
            if (feet < 1000 && userConsidersFeet) {
                units = getString(R.string.feet);
            } else {
                units = getString(R.string.miles);
            }
        }
        return units;
    }

    private void setUpDistanceUI(@NonNull View root, @NonNull Bundle extras){
        //Find UI Views
        final TextView milesText = (TextView) root.findViewById(R.id.miles_text);
        final TextView milesDescText = (TextView) root.findViewById(R.id.miles_desc);

        //Fetch Data needed for displaying
        final int meters = extras.getInt(EXTRA_METERS_COUNT);
        boolean wantMetric = UserPreferences.UserWantsMetricUnits();

        //Set up Distance Data
        String distanceText = UtilityMethods.distanceStringForMetersWithoutUnits(meters, wantMetric);
        // Passing false keeps imperial horizontal distance labeled in miles, matching the miles
        // string computed just above.
        String distanceDesc = getUnitText(meters, wantMetric, false);

        //Set Up UI
        milesText.setText(distanceText);
        milesDescText.setText(distanceDesc);
    }

    private void setupVerticalDistanceCount(@NonNull View root, @NonNull Bundle extras){
        //Find UI Views
        final TextView verticalText = (TextView) root.findViewById(R.id.vertical_distance_text);
        final TextView verticalDescText = (TextView) root.findViewById(R.id.vertical_distance_label);

        //Fetch Data needed for displaying
        final int meters = extras.getInt(EXTRA_VERT_DISTANCE_METERS_COUNT);
        boolean wantMetric = UserPreferences.UserWantsMetricUnits();

        //Set up Distance Data
        double verticalDistance = distanceForVerticalDistanceWithoutUnits(meters, wantMetric);
        // Always two decimals in the device locale, e.g. 528.0 becomes "528.00"; some locales use
        // a comma separator.
        String verticalDistanceText = String.format(Locale.getDefault(), "%.2f", verticalDistance);
        // Passing true lets the label switch to feet, in step with the feet value that
        // distanceForVerticalDistanceWithoutUnits may return.
        String verticalDistanceDesc = getUnitText(meters, wantMetric, true);

        //Set Up UI
        verticalText.setText(verticalDistanceText);
        verticalDescText.setText(verticalDistanceDesc);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        // Without arguments, for example when the fragment is created without getInstance, both
        // distance views keep their layout defaults.
        if(extras != null){
            setUpDistanceUI(view, extras);
            setupVerticalDistanceCount(view, extras);
        }
    }
}
