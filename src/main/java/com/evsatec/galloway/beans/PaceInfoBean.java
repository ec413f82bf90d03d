/*
 * Computes training paces from the user's current magic mile, an int read from GallowayPreferences
 * on every call. Each instance is built for one title, and initValues fixes that title's two
 * factors once; getPace then combines a factor with the magic mile at call time, so a changed
 * stored value shows up on the next call. getPredictedPace builds on getPace and converts to
 * kilometres when the user prefers metric units. getInitializedPaceList returns a new list with
 * one instance for each of the six title constants.
 */
package com.evsatec.galloway.beans;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

public class PaceInfoBean
{
    public static final String FIVE_K = "5K";
    public static final String HALF_MARATHON = "Half Marathon";
    public static final String LONG_RUN = "Long Run";
    public static final String MARATHON = "Marathon";
    public static final String TEN_K = "10K";
    public static final String TEN_MILE = "10 Mile Pace";

    private float paceValue;
    private float predictedPaceValue;

    private final String title;

    public PaceInfoBean(@NonNull String title)
    {
        this.title = title;
        initValues();
    }

    public static List<PaceInfoBean> getInitializedPaceList()
    {
        List<PaceInfoBean> paceList = new ArrayList<>();
        paceList.add(new PaceInfoBean(LONG_RUN));
        paceList.add(new PaceInfoBean(FIVE_K));
        paceList.add(new PaceInfoBean(TEN_K));
        paceList.add(new PaceInfoBean(HALF_MARATHON));
        paceList.add(new PaceInfoBean(MARATHON));
        paceList.add(new PaceInfoBean(TEN_MILE));
        return paceList;
    }

    /**
     * Titles match here ignoring case, but both pace methods switch on the exact string, so only
     * titles spelled exactly as the constants reach a pace. A title matching none leaves both
     * factors at zero.
     */
    private void initValues()
    {
        if(title.equalsIgnoreCase(FIVE_K))
        {
            paceValue = 33;
            predictedPaceValue = 3.1f;
        }
        else if(title.equalsIgnoreCase(HALF_MARATHON))
        {
            paceValue = 1.2f;
            predictedPaceValue = 13.1f;
        }
        else if(title.equalsIgnoreCase(TEN_MILE))
        {
            paceValue = 1.175f;
            predictedPaceValue = 10f;
        }
        else if(title.equalsIgnoreCase(MARATHON))
        {
            paceValue = 1.3f;
            predictedPaceValue = 26.2f;
        }
        else if(title.equalsIgnoreCase(TEN_K))
        {
            paceValue = 1.15f;
            predictedPaceValue = 6.2f;
        }
        else if(title.equalsIgnoreCase(LONG_RUN))
        {
            // Long Run gets no predicted factor, and getPredictedPace has no case for it, so
            // asking for its predicted pace throws.
            paceValue = 120;
        }
    }

    public int getPace()
    {
        int magicMile = GallowayPreferences.getCurrentMagicMile();

        float magicMileValue = -1f;
        // For a magic mile of 480: 10K gives 480 × 1.15 = 552, 5K gives 480 + 33 = 513, and Long
        // Run gives 480 × 1.3 + 120 = 744.
        switch (title)
        {
            case HALF_MARATHON:
            case TEN_MILE:
            case TEN_K:
            case MARATHON:
                magicMileValue = magicMile * paceValue;
                break;
            case FIVE_K:
                magicMileValue = magicMile + paceValue;
                break;
            case LONG_RUN:
                magicMileValue = (magicMile * 1.3f) + paceValue;
                break;
        }

        // A title outside the six cases leaves the value at -1 and ends here with an exception.
        if(magicMileValue == -1f)
            throw new IllegalStateException("No Pace found for title: " + title);

        // Math.round on a float returns an int, rounding halves upward: 481 × 1.3 = 625.3 gives
        // 625.
        return Math.round(magicMileValue);
    }

    public int getPredictedPace()
    {
        int paceMagnitude = getPace();

        float predictedPaceValue = -1f;
        switch (title)
        {
            case HALF_MARATHON:
            case TEN_MILE:
            case TEN_K:
            case MARATHON:
            case FIVE_K:
                // The rounded pace is scaled by the title's factor: with a magic mile of 480, 10K
                // gives 552 × 6.2 = 3422.4 and Half Marathon gives 576 × 13.1 = 7545.6.
                predictedPaceValue = paceMagnitude * this.predictedPaceValue;
                break;
        }

        if(predictedPaceValue == -1f)
            throw new IllegalStateException("No Predicted pace found for title: " + title);

        //Convert if need be:
        if(UserPreferences.UserWantsMetricUnits())
            predictedPaceValue = (int)UtilityMethods.milesToKM(predictedPaceValue);
        // On the metric path the int cast already drops the fraction of the converted value, so
        // this rounding changes it only on the imperial path.
        return Math.round(predictedPaceValue);
    }

    public String getTitle() {
        return title;
    }
}
