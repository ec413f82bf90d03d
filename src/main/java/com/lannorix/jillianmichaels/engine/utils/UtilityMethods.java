package com.lannorix.jillianmichaels.engine.utils;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various utility methods (to get display strings for intervals, time etc).
 */
public class UtilityMethods
{
    /**
     * Multiply centimeters by this to get inches, e.g. 10 cm gives about 3.94 in.
     */
    public static final double INCHES_PER_CENTIMETER = 0.393701;
    /**
     * Mile conversions go through feet, so they use this together with FEET_PER_MILE.
     */
    public static final double FEET_PER_METER = 3.2808399;

    public static final double FEET_PER_MILE = 5280;
    /**
     * Dividing miles by this gives km, and multiplying min/mile by it gives min/km.
     */
    public static final double KM_PER_MILE = 0.621371192;

    // one mile = 1.609km
    public static final double MILE_PER_KM = 1.60934;

    private static final double POUNDS_PER_KG = 2.20462;

    public enum WorkoutHistoryLocation
    {
        kTreadmill,
        kOutdoors,
        kMixed,
        kUnknown
    }

    /**
     * Returns calories per minute to two decimals, e.g. 300 over 30 gives "10.00". The decimal
     * separator follows the default locale.
     */
    public static String caloriesPerMinuteString(double calories, double minutes)
    {
        // Zero or negative minutes give "N/A" instead of dividing by zero.
        if (minutes > 0)
        {
            String caloriesPerMinute = String.format("%1.2f", calories / minutes);

            return caloriesPerMinute;
        }
        else
        {
            return "N/A";
        }
    }


    /**
     * Converts centimeters to feet.
     *
     * @param centimeters The original units.
     * @return The modified value.
     */
    public static double centimetersToFeet(float centimeters)
    {
        // Divide by 100 to turn centimeters into meters first, e.g. 180 cm gives about 5.9 ft.
        return centimeters * FEET_PER_METER / 100;
    }

    public static double centimetersToInches(float centimeters)
    {
        return (INCHES_PER_CENTIMETER * centimeters);
    }

    /**
     * Returns the display string for distance given meters.
     */
    public static String distanceStringForMeters(double distanceInMeters, boolean metric)
    {
        // Negative distances are clamped to zero, so they produce the empty string below.
        if (distanceInMeters < 0)
        {
            distanceInMeters = 0;
        }

        String distance;
        String unit;

        if (distanceInMeters > 0)
        {
            if (!metric)
            {
                // we show miles
                unit = "mi";
                // 1609.344 m gives "1.00".
                distance = String.format("%.2f", metersToMiles(distanceInMeters));
            }
            else
            {
                // we show km or m
                // show km only if the meters is above threshold (to prevent getting too crowded)
                if (distanceInMeters > 1000.0)
                {
                    unit = "km";
                    distance = String.format("%.1f", distanceInMeters / 1000.0);
                }
                else
                {
                    unit = "m";
                    distance = String.format("%.1f", distanceInMeters);
                }
            }

            return String.format("%s %s", distance, unit);
        }

        // Zero distance shows nothing, not "0".
        return "";
    }

    /**
     * This function strips away units and just returns the number part of the distance
     */
    public static String distanceStringForMetersWithoutUnits(double distanceInMeters, boolean metric)
    {
        // Unlike distanceStringForMeters, zero gives a number here ("0" or "0.00"), not an empty
        // string.
        if (distanceInMeters < 0)
        {
            distanceInMeters = 0;
        }

        String distance;

        if (metric)
        {
            // we show km or m
            // show km only if the meters is above threshold (to prevent getting too crowded)
            if (distanceInMeters >= 1000.0)
            {
                distance = String.format("%.1f", distanceInMeters / 1000.0);
            }
            else
            {
                // Meters are shown with no decimals, e.g. 850.6 gives "851".
                distance = String.format("%.0f", distanceInMeters);
            }
        }
        else
        {
            distance = String.format("%.2f", metersToMiles(distanceInMeters));
        }

        return distance;
    }

    public static double feetToCentimeters(float feet)
    {
        return feet * 100 / FEET_PER_METER;
    }

    /**
     * Converts the feet given to miles.
     */
    public static double feetToMiles(double feet)
    {
        return feet / FEET_PER_MILE;
    }

    public static double getCelsiusFromFahrenheit(double temperatureFahrenheit)
    {
        // 212°F gives 100°C.
        return (5.0 * (temperatureFahrenheit - 32)) / 9.0;
    }

    public static double getFahrenheitFromCelsius(double temperatureInCelsius)
    {
        return 1.8 * temperatureInCelsius + 32;
    }

    /**
     * Decimal minutes become "minutes:seconds", e.g. 2.5 gives 250, which splits into 2 and 50,
     * and 50 hundredths of a minute is 30 s, giving "2:30".
     */
    public static String getSimpleTimeFormatForDecimalTime(double timeInMinutes)
    {
        // Returns decimal minutes as "minutes:seconds", keeping two decimals of the input;
        // the fractional part is converted to seconds and rounded down

        int minutes = (int) Math.round(timeInMinutes * 100);
        int wholeMinutes = minutes / 100;
        minutes = minutes % 100;
        int seconds = (minutes * 60) / 100;

        return String.format("%d:%02d", wholeMinutes, seconds);
    }

    /*
     * Returns the display unit for the magic mile.
     * Depends on the units preferred by the user
     *
     * @return - String representation of the unit
     */
    public static String getUnitForMagicMile()
    {
        String unit = "min/mile";

        boolean wantsMetricUnits = UserPreferences.UserWantsMetricUnits();
        if (wantsMetricUnits)
        {
            unit = "min/km";
        }
        return unit;
    }

    /**
     * Builds "Week N - Day M", where M counts workouts within the week, not calendar days. Returns
     * null when there is no routine.
     */
    public static String getWeekDayTitleForTemplate(Routine routine, int suggestedDay)
    {
        if (routine == null)
        {
            return null;
        }

        int weeks = 1;
        int days = 0;

        // Templates are walked in their routine order. The loop stops at the first template whose
        // suggested_day reaches suggestedDay; if none does, all templates are counted.
        for (WorkoutTemplate workoutTemplate : routine.getOrderedWorkoutTemplates())
        {
            if (workoutTemplate == null)
            {
                continue;
            }

            // Weeks are blocks of 7 suggested days. For days 1, 3, 5, 8 and a target of 8, the
            // result is "Week 2 - Day 1".
            if (weeks * 7 < workoutTemplate.suggested_day)
            {
                // New week
                weeks++;
                days = 1;
            }
            else
            {
                days++;
            }

            if (workoutTemplate.suggested_day >= suggestedDay)
            {
                break;
            }
        }

        return String.format("Week %s - Day %s", weeks, days);
    }

    public static String getWeekDayTitleForTemplate(WorkoutTemplate workoutTemplate)
    {
        if (workoutTemplate == null)
        {
            return null;
        }

        Routine routine = workoutTemplate.getRoutine();

        return getWeekDayTitleForTemplate(routine, workoutTemplate.suggested_day);
    }

    public static double inchesToCentimeters(float inches)
    {
        return inches / INCHES_PER_CENTIMETER;
    }

    // Template ids of the free-run workouts
    public static boolean isWorkoutFreeRun(int workoutTemplateId)
    {
        // All ranges are inclusive. Any id not listed here is treated as not a free run.
        return workoutTemplateId == 2275 || workoutTemplateId == 2271 ||
                (workoutTemplateId >= 2125 &&
                        workoutTemplateId <= 2153) ||
                (workoutTemplateId >= 2156 &&
                        workoutTemplateId <= 2159) ||
                (workoutTemplateId >= 2161 &&
                        workoutTemplateId <= 2168);
    }

    public static double kgForLbs(double pounds)
    {
        return pounds / POUNDS_PER_KG;
    }

    /**
     * Converts a given value in kg to a value in pounds
     *
     * @param kgs - Weight to be converted, in kgs
     * @return - Value of the same weight in pounds
     */
    public static double lbsForKg(double kgs)
    {
        return kgs * POUNDS_PER_KG;
    }

    public static double metersPerSecondToKMH(double speedInMetersPerSecond)
    {
        return speedInMetersPerSecond * 3.6;
    }

    public static double metersPerSecondToMPH(double speedInMetersPerSecond)
    {
        // 1 meter per second is 3.2808399 feet per second
        // 1 hour is 60*60 seconds
        return speedInMetersPerSecond * FEET_PER_METER / FEET_PER_MILE * 3600;
    }

    public static double metersToFeet(double meters)
    {
        return (FEET_PER_METER * meters);
    }

    public static double metersToMiles(double meters)
    {
        // 1609.344 m gives about 1.0 mile.
        return FEET_PER_METER * meters / FEET_PER_MILE;
    }

    public static double milesToFeet(double miles)
    {
        return FEET_PER_MILE * miles;
    }

    public static double milesToKM(double miles)
    {
        // Zero or negative input gives 0. singleUnitPaceForMPH relies on this before its own zero
        // check.
        if (miles <= 0)
        {
            return 0;
        }

        return miles / KM_PER_MILE;
    }

    public static double minPerMileToMinKM(double minutesPerMile)
    {
        return minutesPerMile * KM_PER_MILE;
    }

    public static double mphToKMPH(double mph)
    {
        return mph / KM_PER_MILE;
    }

    public static double mphToMetersPerSecond(double mph)
    {
        // 1 mph is about 0.447 m/s.
        return mph / 3600 * FEET_PER_MILE / FEET_PER_METER;
    }

    /**
     * Returns a human-readable Error Message, if the input string is in the server's error format
     * Otherwise, returns null.
     *
     * @param input
     * @return A String that is a human-readable Error message, or null if the input is not in
     * JSON format we use.
     */
    public static String parseErrorMessage(String input)
    {
        // Null or empty input gives null without trying to parse it.
        if (TextUtils.isEmpty(input))
        {
            return null;
        }

        try
        {
            JSONObject json = new JSONObject(input);
            // Only the first entry of error_messages is returned. An empty array throws
            // JSONException, which is caught below and gives null.
            if (json.optJSONArray("error_messages") != null)
            {

                return json.optJSONArray("error_messages").getString(0);
            }

            // Valid JSON without an error_messages array still gives a generic message, not null.
            return "Unknown error-- please contact support for more details";
        }
        catch (JSONException e)
        {
            // Input that isn't JSON falls through and returns null.
            e.printStackTrace();
        }

        return null;
    }

    public static boolean shouldShowStartMessageInExercisePreview()
    {
        return false;
    }

    /**
     * Returns minutes per mile, or per km when metric, e.g. 6 mph gives 10.
     */
    public static double singleUnitPaceForMPH(double speedMPH, boolean isMetric)
    {
        if (isMetric)
        {
            // The conversion happens before the zero check, so a non-positive speed still returns
            // 0.
            speedMPH = milesToKM(speedMPH);
        }

        if (speedMPH <= 0)
        {
            return 0;
        }

        return 60 / (speedMPH);
    }

    /**
     * Returns the display string for speed given meters per second.
     */
    public static String speedStringForSpeedMPS(double speedMPS)
    {
        // A zero or negative speed shows "--".
        StringBuilder speedText = new StringBuilder();

        if (speedMPS > 0)
        {
            boolean isMetric = UserPreferences.UserWantsMetricUnits();

            // for outdoor runs, we show pace instead of speed
            if (UserPreferences.isOutdoorSelected())
            {
                // convert the mph to minutes/mile text here
                // speed is in MPS
                double speedMPH = metersPerSecondToMPH(speedMPS);
                double pace = singleUnitPaceForMPH(speedMPH, isMetric);
                // Pace is in minutes; multiplying by 60 gives seconds for timeDisplayForSeconds.
                pace *= 60;
                // Paces slower than an hour per unit show only the unit, with no number.
                if (pace <= 3600)
                {
                    String paceText = timeDisplayForSeconds(pace, false);
                    speedText.append(paceText);
                }
                speedText.append(isMetric ? " min/km" : " min/mi");
            }
            else
            {
                // otherwise we show speed in kph or mph
                speedText.append(speedStringForSpeedMPS(speedMPS, isMetric, true));
            }
        }
        else
        {
            speedText.append("--");
        }

        return speedText.toString();
    }

    /**
     * @param speedInMetersPerSeconds
     * @param metric                  - If the user wants metric units
     * @param showUnits               - If the units should be appended to the str returned.
     */
    public static String speedStringForSpeedMPS(double speedInMetersPerSeconds, boolean metric,
                                                boolean showUnits)
    {
        if (metric)
        {
            return String.format("%.1f %s", metersPerSecondToKMH(speedInMetersPerSeconds), showUnits ? "kph" : "");
        }
        else
        {
            return String.format("%.1f %s", metersPerSecondToMPH(speedInMetersPerSeconds), showUnits ? "mph" : "");
        }
    }

    public static String timeDisplayForSeconds(double seconds, boolean addUnits)
    {
        return timeDisplayForSeconds(seconds, addUnits, false);
    }

    /**
     * Returns a human readable string for the input time, in seconds.
     */
    public static String timeDisplayForSeconds(double seconds, boolean addUnits, boolean abbreviate)
    {
        String time;

        if (seconds < 0)
        {
            seconds = 0;
        }

        // Fractional seconds are dropped, not rounded.
        int totalSeconds = (int) seconds;

        // 3725 s gives "1:02:05".
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int remainingseconds = totalSeconds % 60;

        if (hours > 0)
        {
            time = String.format("%d:%02d:%02d", hours, minutes, remainingseconds);
            if (addUnits)
            {
                time = String.format("%s hours", time);
            }
        }
        else if (minutes > 0 || abbreviate)
        {
            time = String.format("%02d:%02d", minutes, remainingseconds);
            if (addUnits)
            {
                time = String.format("%s min", time);
            }

        }
        else if (remainingseconds > 0)
        {
            time = String.format("%d", remainingseconds);
            if (addUnits)
            {
                time = String.format("%s sec", time);
            }

        }
        else
        {
            // Zero seconds without abbreviate gives an empty string.
            time = "";
        }

        return time;
    }

    public static boolean appDownloadsMusic()
    {
        return false;
    }
}
