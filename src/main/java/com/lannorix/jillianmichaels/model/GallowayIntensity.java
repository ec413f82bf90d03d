/*
 * Supplies Galloway pace choices for the picker. Four static lists are built once, under the class
 * lock, from the intensities of the Galloway run and walk exercises. Outdoor lists hold each
 * intensity's miles_per_minute value, treadmill lists hold its miles_per_hour value.
 * getRunPaceListForPicker and getWalkPaceListForPicker pick one list by the outdoor setting and
 * format each value for display, converting to metric when the user asks for it.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GallowayIntensity extends Intensity
{
    // Paces available for GPS
    private static List<Double> runPacesForOutside;

    // Paces available for treadmill
    private static List<Double> runPacesForTreadmill;

    // Walking paces for GPS
    private static List<Double> walkPacesForOutside;

    // Walking paces for treadmill
    private static List<Double> walkPacesForTreadmill;


    /**
     * Returns miles_per_minute unchanged; callers here treat it as seconds per mile.
     */
    private double minPerMileInSeconds ()
    {
        return miles_per_minute;
    }


    /**
     * Divides by 60, so a stored 600 gives a pace of 10.0.
     */
    @Override
    public double minutePerMilePace ()
    {
        return minPerMileInSeconds() / 60.0;
    }

    private String paceTimeString ()
    {
        return UtilityMethods.timeDisplayForSeconds(minPerMileInSeconds(), false, true);
    }


    /**
     * A list is rebuilt whenever it is null or empty, so an exercise with no intensities is
     * re-read on every call. The shared cached list itself is returned, so changes a caller makes
     * to it are seen by every later caller.
     */
    public static List<Double> availableRunPacesForOutside ()
    {
        List<Double> outsideRunPaces = null;

        synchronized (GallowayIntensity.class)
        {
            if (runPacesForOutside == null || runPacesForOutside.size() == 0)
            {
                runPacesForOutside = new ArrayList<>();
                List<Intensity> gallowayIntensities = GallowayPreferences.gallowayRun().getIntensities();
                if (gallowayIntensities != null)
                {
                    for (Intensity i : gallowayIntensities)
                    {
                        runPacesForOutside.add(i.miles_per_minute);
                    }
                }
            }
            outsideRunPaces = runPacesForOutside;
        }

        return outsideRunPaces;
    }



    /**
     * Same lazy cache as the outdoor list, but it collects miles_per_hour speeds instead of
     * per-minute paces.
     */
    public static List<Double> availableRunPacesForTreadmill ()
    {
        List<Double> treadmillRunPaces = null;

        synchronized (GallowayIntensity.class)
        {
            if (runPacesForTreadmill == null || runPacesForTreadmill.size() == 0)
            {
                runPacesForTreadmill = new ArrayList<>();
                List<Intensity> gallowayIntensities = GallowayPreferences.gallowayRun().getIntensities();
                if (gallowayIntensities != null)
                {
                    for (Intensity i : gallowayIntensities)
                    {
                        runPacesForTreadmill.add(i.miles_per_hour);
                    }
                }
            }
            treadmillRunPaces = runPacesForTreadmill;
        }

        return treadmillRunPaces;
    }

    /**
     * Walk counterpart of the outdoor run cache, built from the Galloway walk exercise's
     * intensities.
     */
    public static List<Double> availableWalkPacesForOutside ()
    {
        List<Double> outsideWalkPaces = null;

        synchronized (GallowayIntensity.class)
        {
            if (walkPacesForOutside == null || walkPacesForOutside.size() == 0)
            {
                walkPacesForOutside = new ArrayList<>();
                List<Intensity> gallowayIntensities = GallowayPreferences.gallowayWalk().getIntensities();
                if (gallowayIntensities != null)
                {
                    for (Intensity i : gallowayIntensities)
                    {
                        walkPacesForOutside.add(i.miles_per_minute);
                    }
                }
            }
            outsideWalkPaces = walkPacesForOutside;
        }

        return outsideWalkPaces;
    }


    /**
     * Walk counterpart of the treadmill run cache, collecting miles_per_hour speeds.
     */
    public static List<Double> availableWalkPacesForTreadmill ()
    {
        List<Double> treadmillWalkPaces;

        synchronized (GallowayIntensity.class)
        {
            if (walkPacesForTreadmill == null || walkPacesForTreadmill.size() == 0)
            {
                walkPacesForTreadmill = new ArrayList<>();
                List<Intensity> gallowayIntensities = GallowayPreferences.gallowayWalk().getIntensities();
                if (gallowayIntensities != null)
                {
                    for (Intensity i : gallowayIntensities)
                    {
                        walkPacesForTreadmill.add(i.miles_per_hour);
                    }
                }
            }
            treadmillWalkPaces = walkPacesForTreadmill;
        }

        return treadmillWalkPaces;
    }




    /**
     * Outdoor entries are pace times converted to per-kilometre when metric is chosen. Treadmill
     * entries are speeds, converted to km/h for metric, with two decimals in the default locale,
     * e.g. 6.5 gives "6.50" in a locale that uses a decimal point. The order matches the
     * exercise's intensity list.
     */
    public static List<String> getRunPaceListForPicker ()
    {
        List<String> paceOptions = null;
        if (UserPreferences.isOutdoorSelected())
        {
            List<Double> outsideRunPaces = availableRunPacesForOutside();
            paceOptions = new ArrayList<>();
            for (double pace : outsideRunPaces)
            {
                if (UserPreferences.UserWantsMetricUnits())
                {
                    pace = UtilityMethods.minPerMileToMinKM(pace);
                }
                paceOptions.add(UtilityMethods.timeDisplayForSeconds(pace, false, true));
            }
        }
        else
        {
            List<Double> treadmillRunPaces = availableRunPacesForTreadmill();
            paceOptions = new ArrayList<>();
            for (double pace : treadmillRunPaces)
            {
                if (UserPreferences.UserWantsMetricUnits())
                {
                    pace = UtilityMethods.mphToKMPH(pace);
                }
                paceOptions.add(String.format(Locale.getDefault(),"%.02f", pace));
            }
        }
        return paceOptions;
    }


    /**
     * Same formatting as the run list, applied to the walk paces.
     */
    public static List<String> getWalkPaceListForPicker ()
    {
        List<String> paceOptions = null;
        if (UserPreferences.isOutdoorSelected())
        {
            List<Double> outsideWalkPaces = availableWalkPacesForOutside();
            paceOptions = new ArrayList<>();
            for (double pace : outsideWalkPaces)
            {
                if (UserPreferences.UserWantsMetricUnits())
                {
                    pace = UtilityMethods.minPerMileToMinKM(pace);
                }
                paceOptions.add(UtilityMethods.timeDisplayForSeconds(pace, false, true));
            }
        }
        else
        {
            List<Double> treadmillWalkPaces = availableWalkPacesForTreadmill();
            paceOptions = new ArrayList<>();
            for (double pace : treadmillWalkPaces)
            {
                if (UserPreferences.UserWantsMetricUnits())
                {
                    pace = UtilityMethods.mphToKMPH(pace);
                }
                paceOptions.add(String.format(Locale.getDefault(),"%.02f", pace));
            }
        }
        return paceOptions;
    }
}
