/*
 * Category row that groups exercises and pools under one exercise mode and holds BPM and MET rows
 * keyed by intensity. getBPMForIntensity turns an Intensity into beats per minute by trying, in
 * order: the intensity's own BPM, an exact rpm or speed match, linear interpolation on speed, and
 * finally the first BPM row for that intensity value.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "exercise_category")
public class ExerciseCategory extends ActiveRecordObject {
    /**
     * Like mets, bpms is a foreign collection. getBPMForIntensity iterates it directly.
     */
    @ForeignCollectionField(foreignFieldName = "exercise_category")
    public ForeignCollection<BPM> bpms;
    @ForeignCollectionField(foreignFieldName = "exercise_category")
    public ForeignCollection<Met> mets;

    @DatabaseField
    public String name;

    @DatabaseField(canBeNull = false, foreign = true)
    public ExerciseMode exercise_mode;

    @ForeignCollectionField(foreignFieldName = "exercise_category")
    public ForeignCollection<Exercise> exercises;

    @ForeignCollectionField(foreignFieldName = "exercise_category")
    public ForeignCollection<ExercisePool> exercise_pools;

    @Deprecated
    public double getBPMForIntensity(Intensity i) {
        // Every BPM lookup below filters on this value, so rows for other intensity levels never
        // contribute.
        long intensityInt = i.value;
        if(i.modifiesBPM()) {
            return i.beats_per_minute;
        } else if(i.rpm() > 0.0 || i.speedInMPS() > 0) {
            List<BPM> bpmList = new ArrayList<>();
            double rpmVal = 0.0;
            if(i.rpm() > 0.0) {
                rpmVal = i.rpm();
                // An rpm is compared exactly with each row's bpm field, so a near miss falls
                // through to the interpolation step.
                for(BPM b : bpms) {
                    if(b.bpm == rpmVal && b.intensity == intensityInt)
                        bpmList.add(b);
                }
            } else if(i.speedInMPS() > 0.0) {
                // Speed is converted from meters per second to mph before the exact comparison, so
                // matches need stored speeds in mph.
                double speedVal = UtilityMethods.metersPerSecondToMPH(i.speedInMPS());
                rpmVal = speedVal;
                for(BPM b : bpms) {
                    if(b.speed == speedVal && b.intensity == intensityInt)
                        bpmList.add(b);
                }
            }
            if(bpmList.size() > 0) {
                // Picks one exact match at random; the remainder lies between -(size-1) and
                // size-1, so its absolute value is a valid index.
                return bpmList.get(Math.abs(DBSearchUtils.rand.nextInt() % bpmList.size())).bpm;
            } else {
                // Interpolate the bpm linearly between the nearest lower and upper speed entries for this intensity
                BPM lowerBoundBPM = null;
                BPM upperBounndBPM = null;
                // rpmVal, which holds either the rpm or the mph speed, is compared with each row's
                // speed. The lower bound is the fastest row at or below it, and the upper bound is
                // the slowest row at or above it.
                for(BPM bpmItem : bpms) {
                    if(bpmItem.intensity == intensityInt && bpmItem.speed > 0.0) {
                        if(bpmItem.speed <= rpmVal)
                        {
                            if(lowerBoundBPM == null || bpmItem.speed > lowerBoundBPM.speed)
                            {
                                lowerBoundBPM = bpmItem;
                            }
                        }
                        if(bpmItem.speed >= rpmVal)
                        {
                            if(upperBounndBPM == null || bpmItem.speed < upperBounndBPM.speed)
                            {
                                upperBounndBPM = bpmItem;
                            }
                        }
                    }
                }
                if( lowerBoundBPM != null && upperBounndBPM != null && lowerBoundBPM.speed > 0.0 && upperBounndBPM.speed > 0.0) {
                    double totalBPMDiff = upperBounndBPM.bpm - lowerBoundBPM.bpm;
                    double speedDiff = upperBounndBPM.speed - lowerBoundBPM.speed;
                    // Example: lower speed 3 with bpm 120, upper speed 5 with bpm 160 and a target
                    // of 4 give (4-3)/2*40 = 20, so the result is 140. When both bounds have the
                    // same speed, the difference is 0 and the lower bpm is returned.
                    double bpmDiff = speedDiff > 0.0 ? ((rpmVal - lowerBoundBPM.speed) / speedDiff) * totalBPMDiff : 0.0;
                    return lowerBoundBPM.bpm + bpmDiff;
                } else {
                    // With only one bound, the target lies outside the table and that bound's bpm
                    // is used unchanged; with neither, control falls to the loop below.
                    if (lowerBoundBPM != null && upperBounndBPM == null) {
                        return lowerBoundBPM.bpm;
                    } else if (upperBounndBPM != null && lowerBoundBPM == null) {
                        return upperBounndBPM.bpm;
                    }
                }

            }
        }
        // Fallback: the first BPM row with this intensity, in collection order, or 0 when there is
        // none.
        for(BPM b : bpms) {
            if(b.intensity == intensityInt) return b.bpm;
        }
        return 0;
    }

}
