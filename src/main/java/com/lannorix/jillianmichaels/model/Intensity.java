/*
 * Maps one row of the intensity table, tied to an exercise, that holds the percentages, speeds and
 * heart-rate settings for that level. Accessors turn stored percents into ratios by dividing by
 * 100 and unbox the Double columns, so a null column throws NullPointerException when read.
 * caloriesPerSecond combines getMetValue, either the stored value or the category's
 * highest-intensity MET, with the user's weight. description gathers the nonzero settings into one
 * debug string.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "intensity")
public class Intensity extends MemeObject {

    @DatabaseField(canBeNull = false, foreign = true)
    Exercise exercise;

    @DatabaseField
    String title;

    @DatabaseField
    Long value;

    @DatabaseField
    public Double beats_per_minute;

    @DatabaseField
    Double set_magnitude_percent;

    @DatabaseField
    Double count_cadence_percent;

    @DatabaseField
    Double tempo_percent;

    @DatabaseField
    Double rest_length_percent;

    @DatabaseField
    Double incline_percent;

    @DatabaseField
    Double resistance_percent;

    @DatabaseField
    Double revs_per_minute;

    @DatabaseField
    Double miles_per_hour;

    @DatabaseField
    Double miles_per_minute;

    @DatabaseField
    Double met_value;

    @DatabaseField
    Double hr_bpm_ratio;

    double heartRateBPM() {

        double userMaxHR = UserPreferences.userMaxHR();
        double ratio = hr_bpm_ratio;
        // A positive hr_bpm_ratio is used as is; otherwise the ratio is value * 0.05 + 0.5, e.g.
        // value 6 gives 0.8, or 152 bpm for a max heart rate of 190.
        return userMaxHR * ((ratio > 0) ? ratio : (value * .05) + .5);
    }

    public double getMetValue() {

        if (met_value > 0.0) {

            return met_value;
        }

        Met maxdecimet = null;
        // Falls back to the category's MET entry with the highest intensity, stored in hundredths,
        // e.g. decimet 850 gives 8.5; no category or no entries gives 0.
        if(exercise.getExercise_category() != null) {
            for (Met m : exercise.getExercise_category().mets) {
                if (maxdecimet == null || m.intensity > maxdecimet.intensity)
                    maxdecimet = m;
            }
        }
        if (maxdecimet == null) {
            return 0.0;
        }
        return (double)maxdecimet.decimet / 100.0;
    }

    public double caloriesPerSecond() {
        //((MET x 3.5 x weight in kg) / 200) / 60 = calories burned per minute

        double metValue = getMetValue();
        UserPreferences.calorieFudgeFactor();
        double weightInKg = UserPreferences.getWeightKG();

        // E.g. MET 8 and 70 kg: 8 * 3.5 * 70 / 200 is 9.8 calories a minute, about 0.163 a second.
        return ( ( metValue * 3.5 * weightInKg) / 200 ) / 60;
    }

    public double getValue() {
        return value;
    }

    public double minutePerMilePace() {
        // Reciprocal of miles per minute, e.g. 0.1 gives a 10 minute mile; zero gives Infinity.
        return (1.0 / miles_per_minute);
    }

    boolean modifiesBPM() {
        return beats_per_minute > 0;
    }

    // If a bpm value is provided, prefer that over a percent.
    boolean modifiesRelativeTempo() {
        return !modifiesBPM() && tempo_percent > 0;
    }

    boolean modifiesRestLength() {
        // 100 percent means rest is unchanged, so neither it nor a non-positive value counts as a
        // modification.
        return rest_length_percent > 0 && rest_length_percent != 100;
    }

    public double restLengthPct() {
        return rest_length_percent;
    }

    public double restLengthRatio() {
        return rest_length_percent / 100.0;
    }

    public double speedInMPH() {

        return miles_per_hour;
    }

    public double speedInMPS() {

        // Non-positive speeds map to 0 rather than being converted.
        return (speedInMPH() > 0.0) ? UtilityMethods.mphToMetersPerSecond(speedInMPH()) : 0.0;
    }

    public double inclinePercentage() {
        return incline_percent;
    }

    public double resistancePercentage() {
        return resistance_percent;
    }

    public double magnitudePercentage() { return set_magnitude_percent; }

    public double magnitudeRatio() { return set_magnitude_percent / 100.0;}

    public double cadenceIncreasePercentage() {
        return count_cadence_percent;
    }

    public double cadenceIncreaseRatio() {
        return  count_cadence_percent / 100.0;
    }

    public double musicTempoDeltaPercentage() {
        // Turns a positive percent into a change from normal, e.g. 110 gives 10; zero or negative
        // is returned unchanged.
        return (tempo_percent > 0) ? tempo_percent - 100.0 : tempo_percent;
    }

    public double musicTempoIncreaseRatio() {
        return (tempo_percent / 100.0);
    }

    public double musicTempoIncreasePercentage() { return musicTempoDeltaPercentage(); }

    public double relativeResistanceIncreaseRatio() {
        return resistance_percent/ 100.0;
    }

    public double relativeResistanceIncreasePercentage() {
        return resistance_percent;
    }

    public double rpm() {
        return revs_per_minute;
    }

    String description() {

        String s = String.format("Intensity key: %d value: %d", id, value);
        double d = speedInMPH();
        if (d > 0) {
            s += String.format(" %f mph", d);
        }
        d = inclinePercentage();
        if (d > 0) {
            s += String.format(" %f incline", d);
        }
        d = resistanceRatio();
        if (d > 0) {
            s += String.format(" %f PCT resistance", d);
        }
        d = rpm();
        if (d > 0) {
            s += String.format(" %f RPM", d);
        }
        d = musicTempoIncreaseRatio();
        if (d > 0) {
            s += String.format(" %f tempo", d);
        }
        d = beats_per_minute;
        if (d > 0) {
            s += String.format(" %f BPM", d);
        }
        d = magnitudeRatio();

        // A ratio of 1.0 means an unchanged magnitude, so only other values are listed.
        if (d != 1.0) {
            s += String.format(" adjust magnitude %f", d);
        }

        d = caloriesPerSecond();
        if (d > 0) {
            s += String.format(" %f cals/sec", d);
        } else {
            // Marks intensities that yield no positive calorie rate.
            s += " NO CALS/SEC";
        }
        d = count_cadence_percent;
        if (d > 0 && d != 100) {
            s += String.format(" %f%% cadence ratio", d);
        }
        d = restLengthPct();
        if (d > 0) {
            s += String.format(" %f%% rest duration", d);
        }

        return s;
    }

    public double resistanceRatio() {
        return resistance_percent / 100.0;
    }
}
