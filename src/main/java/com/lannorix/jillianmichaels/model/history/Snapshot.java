/*
 * Persists one moment of a completed set as a database row, with optional child records for
 * calories, GPS, heart-rate sensor, heart-rate cardio test and intensity, and derives workout
 * totals from ordered lists of such rows. The factory methods stamp the time, build whichever
 * child records the caller's map asks for and store the row; crash snapshots get an epoch-zero
 * creation date and are not stored. The static aggregators walk a snapshot list in order. Crash
 * snapshots reset their running state, and the gap that starts at a pause snapshot adds no time.
 * The remaining methods classify a snapshot, report its speed and render it as JSON.
 */
package com.lannorix.jillianmichaels.model.history;

import android.location.Location;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Intensity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pause snapshot is one with every child reference null, and a crash snapshot is one whose
 * createdOn is epoch zero; all the aggregators below rely on these two markers.
 */
@DatabaseTable()
@SuppressWarnings("UnusedDeclaration")
public class Snapshot extends ActiveRecordObject
{
    /**
     * As an ORMLite foreign field this column holds the id of the owning set; it is indexed, so
     * queries by set are fast.
     */
    @DatabaseField(index = true, foreign = true)
    CompletedSet set;
    @DatabaseField
    Date timeStamp;
    /**
     * Nullable, but isCrashSnapShot reads it without a null check, so every snapshot given to the
     * aggregators needs it set.
     */
    @DatabaseField(canBeNull = true)
    Date createdOn;

    /**
     * The child references are filled only by CreateSecondaryData or by loading from the database,
     * and any combination of them may be null.
     */
    @DatabaseField(foreign = true)
    CalorieData calorieData;
    @DatabaseField(foreign = true)
    GPSData gpsData;
    @DatabaseField(foreign = true)
    HRData hrSensorData;
    @DatabaseField(foreign = true)
    HRCardioTestData hrCardioTestData;
    @DatabaseField(foreign = true)
    IntensityData intensityData;

    /**
     * Keys of the outer map given to the factories pick which child record to build, and keys of
     * the inner maps hold that child's values.
     */
    public enum SnapshotType
    {
        HRSensor,
        HRCardioTest,
        Intensity,
        Calorie,
        GPS,
        Rest
    }

    private static final String TAG = "Snapshot";
    /**
     * Share of the gap between the old and new calorie rate that is kept at each drop; see
     * aggregateCaloriesForSnapShots.
     */
    private static final double kCalorieMetValueScaling = 0.4;

    /**
     * Both dates get the same instant, the child records are built from the map, and only then is
     * the row written through the DAO, so the children are set at insert time.
     */
    public static Snapshot createSnapshotForSet(CompletedSet set, Map<SnapshotType, Map<SnapshotType, Object>> subDataHash) {
        Snapshot newSnapshot = new Snapshot();
        newSnapshot.timeStamp = newSnapshot.createdOn = new Date();

        newSnapshot.set = set;

        newSnapshot.CreateSecondaryData(subDataHash);

        ActiveRecordParentObject.getStaticDao(Snapshot.class).create(newSnapshot);

        return newSnapshot;
    }

    /**
     * An empty map creates no child records, which is exactly what isWorkoutPauseSnapShot tests
     * for.
     */
    public static Snapshot createWorkoutPausedSnapShotForSet(CompletedSet set) {
        return Snapshot.createSnapshotForSet(set, new HashMap<SnapshotType, Map<SnapshotType, Object>>(2));
    }

    /**
     * Unlike the other factories this one never writes to the database, so the caller must store
     * the snapshot if it is to be kept.
     */
    public static Snapshot createCrashSnapShotForSet(CompletedSet set) {
        Snapshot snapshot = new Snapshot();

        if (set != null) {
            snapshot.set = set;
        }

        // a zero creation date marks a crash snapshot
        snapshot.timeStamp = new Date();
        // isCrashSnapShot compares this date with zero.
        snapshot.createdOn = new Date(0l);

        return snapshot;
    }

    /**
     * The rest marker only changes how GPS data is built, and no GPS entry is put in this map, so
     * the stored snapshot carries just a calorie record with a rate of zero.
     */
    public static Snapshot createRestSnapShotForSet(CompletedSet set) {
        Map<SnapshotType, Map<SnapshotType, Object>> subDataHash = new HashMap<>(2);
        subDataHash.put(SnapshotType.Calorie, Collections.<SnapshotType, Object>singletonMap(SnapshotType.Calorie, 0.0));
        subDataHash.put(SnapshotType.Rest, Collections.<SnapshotType, Object>singletonMap(SnapshotType.Rest, true));
        return Snapshot.createSnapshotForSet(set, subDataHash);
    }

    /**
     * Only five keys are read, each independently, so a map may hold any subset of them; other
     * entries are ignored.
     */
    void CreateSecondaryData(Map<SnapshotType, Map<SnapshotType, Object>> subDataHash) {
        Map<SnapshotType, Object> data;

        data = subDataHash.get(SnapshotType.HRCardioTest);
        if (data != null) {
            hrCardioTestData = new HRCardioTestData(this, data);
        }

        data = subDataHash.get(SnapshotType.HRSensor);
        if (data != null) {
            hrSensorData = new HRData(this, data);
        }

        data = subDataHash.get(SnapshotType.Intensity);
        if (data != null) {
            intensityData = new IntensityData(this, data);
        }

        data = subDataHash.get(SnapshotType.GPS);
        // The Rest entry produces no child of its own; when present, it makes the GPS record come
        // from the resting factory instead of the plain constructor.
        Map<SnapshotType, Object> restCheck = subDataHash.get(SnapshotType.Rest);
        if (data != null) {
            if (restCheck != null) {
                gpsData = GPSData.RestingGPSDataForSnapShot(this, data);
            } else {
                gpsData = new GPSData(this, data);
            }
        }

        data = subDataHash.get(SnapshotType.Calorie);
        if (data != null) {
            calorieData = new CalorieData(this, data);
        }
    }

    // sums the calories burned between snapshots, easing the burn rate down when it drops
    static double aggregateCaloriesForSnapShots(List<Snapshot> snaps) {
        // Calories for each interval use the rate in force before it, and the new rate is applied
        // only after the interval is charged.
        Snapshot lastSnap = null;
        long elapsedTime = 0l;
        double currentMET = 0;
        double workoutTotalCalsBurned = 0;

        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot()) {
                lastSnap = null;
                currentMET = 0;
                continue;
            }

            if (lastSnap == null || lastSnap.isWorkoutPauseSnapShot()) {
                elapsedTime += (snap.timeStamp.getTime() / 1000l);
            } else {
                // The compound assignment into a long drops fractional seconds.
                elapsedTime += ((snap.timeStamp.getTime() - lastSnap.timeStamp.getTime()) / 1000.0);
            }

            // Seconds from snapshots without calorie data keep adding up, and are charged only at
            // the next snapshot that has calorie data or is a pause.
            if (snap.calorieData != null || snap.isWorkoutPauseSnapShot()) {
                double snapShotMETBurn = 0.0;
                if (snap.calorieData != null) {
                    snapShotMETBurn = snap.calorieData.calsPerSecond;
                }

                workoutTotalCalsBurned += (elapsedTime * currentMET);

                if (currentMET > snapShotMETBurn && !snap.isWorkoutPauseSnapShot()) {
                    // let the burn rate fall off gradually instead of dropping at once
                    currentMET = snapShotMETBurn + ((currentMET - snapShotMETBurn) * Snapshot.kCalorieMetValueScaling);
                } else if (!snap.isWorkoutPauseSnapShot()) {
                    currentMET = snapShotMETBurn;
                } else if (currentMET == 0) {
                    // crash paused workout
                    workoutTotalCalsBurned += snapShotMETBurn * elapsedTime;
                } else {
                    // A pause with a non-zero rate stops the burn, so the time after the pause is
                    // charged at zero until the next reading.
                    currentMET = 0;
                }

                elapsedTime = 0l;
            }

            lastSnap = snap;
        }

        return workoutTotalCalsBurned;
    }

    static double aggregateElevationInMetersForSnapshots(List<Snapshot> snaps)
    {
        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot())
                continue;

            if (!(snap.intensityData != null && !snap.intensityData.gpsOn) && !snap.isWorkoutPauseSnapShot()) {
                if (snap.gpsData != null) {
                    snap.currentSpeedInMPS();
                }
            } else if (snap.intensityData != null) {
                snap.intensityData.getIntensityObject().inclinePercentage();
            }
        }

        return 0.0;
    }

    /**
     * Time-weighted mean: each intensity reading's RPM counts for the seconds until the next
     * intensity or pause snapshot, and the sum is divided by the total active time from
     * aggregateTimeForSnapShots.
     */
    static double aggregateAvgRPMForSnapShots(List<Snapshot> snaps)
    {
        double avgRPM = 0.0;
        double averageScalar = 0.0;

        long elapsedTime = 0l;
        Snapshot lastSnap = null;
        IntensityData lastIntensityData = null;
        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot()) {
                lastSnap = null;
                lastIntensityData = null;
                continue;
            }

            // The gap that starts at a pause snapshot is not counted, which matches how
            // aggregateTimeForSnapShots measures the divisor.
            if (lastSnap != null && !lastSnap.isWorkoutPauseSnapShot()) {
                // Whole seconds here, unlike the RPE and resistance versions, which add
                // milliseconds and divide by 1000 when weighting.
                elapsedTime += ((snap.timeStamp.getTime() - lastSnap.timeStamp.getTime()) / 1000.0);

            }

            if (snap.intensityData != null || snap.isWorkoutPauseSnapShot()) {
                if (lastIntensityData != null) {
                    String.format("RPM: %f for exerciseTime %d", lastIntensityData.getIntensityObject().getValue(), elapsedTime);
                    avgRPM += lastIntensityData.getIntensityObject().rpm() * elapsedTime;
                }

                // A pause snapshot has no intensity data, so this clears the reading, and the time
                // until the next intensity snapshot is weighted by nothing.
                lastIntensityData = snap.intensityData;
                elapsedTime = 0l;
            }

            lastSnap = snap;
        }

        double aggregateDuration = Snapshot.aggregateTimeForSnapShots(snaps);

        String.format("Total RPM exerciseTime: %f", aggregateDuration);

        // With no weighted readings, or none with a positive RPM, this returns 0 and skips the
        // division, so an empty list gives 0.
        if (avgRPM > 0)
            averageScalar = avgRPM / aggregateDuration;

        return averageScalar;
    }

    /**
     * Same walk as the RPM average, but it weights the intensity value. Example: value 6 at 0 ms
     * and the next reading at 30000 ms add 6 × 30000 / 1000 = 180, and over 30 s the result is 6.
     */
    static double aggregateAvgRPEForSnapShots(List<Snapshot> snaps)
    {
        double avgRPE = 0.0;
        double averageScalar = 0.0;

        long elapsedTime = 0l;
        Snapshot lastSnap = null;
        IntensityData lastIntensityData = null;
        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot()) {
                lastSnap = null;
                lastIntensityData = null;
                continue;
            }

            if (lastSnap != null && !lastSnap.isWorkoutPauseSnapShot()) {
                elapsedTime += (snap.timeStamp.getTime() - lastSnap.timeStamp.getTime());

            }

            if (snap.intensityData != null || snap.isWorkoutPauseSnapShot()) {
                if (lastIntensityData != null) {
                    double exertionValue = lastIntensityData.getIntensityObject().getValue();

                    String.format("RPE: %f for exerciseTime %d", exertionValue, elapsedTime);
                    avgRPE += exertionValue * elapsedTime / 1000.0;
                }

                elapsedTime = 0l;
                lastIntensityData = snap.intensityData;
            }

            lastSnap = snap;
        }

        double aggregateDuration = Snapshot.aggregateTimeForSnapShots(snaps);
        String.format("Total RPE exerciseTime: %f", aggregateDuration);

        if (avgRPE > 0)
            averageScalar = avgRPE / aggregateDuration;

        return averageScalar;
    }

    /**
     * Same walk as the RPE average, weighting the intensity's resistance percentage by the
     * milliseconds each reading stays in force.
     */
    static double aggregateAvgResistanceForSnapShots(List<Snapshot> snaps)
    {
        double avgResistance = 0.0;
        double averageScalar = 0.0;

        long elapsedTime = 0l;
        Snapshot lastSnap = null;
        IntensityData lastIntensityData = null;
        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot()) {
                lastSnap = null;
                lastIntensityData = null;
                continue;
            }

            if (lastSnap != null && !lastSnap.isWorkoutPauseSnapShot()) {
                elapsedTime += (snap.timeStamp.getTime() - lastSnap.timeStamp.getTime());
            }

            if (snap.intensityData != null || snap.isWorkoutPauseSnapShot()) {
                if (lastIntensityData != null) {
                    String.format("Resistance: %f for exerciseTime %d", lastIntensityData.getIntensityObject().getValue(), elapsedTime);
                    avgResistance += lastIntensityData.getIntensityObject().resistancePercentage() * elapsedTime / 1000.0;
                }

                lastIntensityData = snap.intensityData;
                elapsedTime = 0l;
            }

            lastSnap = snap;
        }

        double aggregateDuration = Snapshot.aggregateTimeForSnapShots(snaps);
        String.format("Total Resistance exerciseTime: %f", aggregateDuration);

        if (avgResistance > 0)
            averageScalar = avgResistance / aggregateDuration;

        return averageScalar;
    }

    /**
     * Rise over run as a percent, e.g. 15 m of climb over 500 m gives 3.0; zero distance returns 0
     * instead of dividing.
     */
    static double aggregateAvgInclineForSnapShots(List<Snapshot> snaps)
    {
        double aggregateDistanceInMeters = Snapshot.aggregateDistanceInMetersForSnapshots(snaps);

        double aggregateElevationChangeInMeters = Snapshot.aggregateElevationInMetersForSnapshots(snaps);

        // convert to percentage
        return (aggregateDistanceInMeters > 0.0 ? ((aggregateElevationChangeInMeters / aggregateDistanceInMeters) * 100) : 0.0);
    }

    /**
     * Meters per second of active time, with 0 when no active time was measured, e.g. for an empty
     * or single-snapshot list.
     */
    public static double aggregateAvgSpeedMPSForActivities(List<Snapshot> snaps)
    {
        double aggregateDistanceInMeters = Snapshot.aggregateDistanceInMetersForSnapshots(snaps);
        double aggregateDuration = Snapshot.aggregateTimeForSnapShots(snaps);

        return (aggregateDuration > 0.0 ? aggregateDistanceInMeters / aggregateDuration : 0.0);
    }

    /**
     * Returns a flat list with two entries per split: the elapsed milliseconds multiplied by
     * 1000.0, then the meters covered.
     */
    static List<Double> calculateDistanceSplitsForSnapShots(List<Snapshot> snaps)
    {
        // One mile in meters, replaced by a kilometre when the user prefers metric units.
        double splitDistance = 1609.3440006146923;
        if (UserPreferences.UserWantsMetricUnits())
            splitDistance = 1000.0;

        double workingDistance = 0.0;
        ArrayList<Double> splits = new ArrayList<>();
        double speedMPS = 0;
        Date lastGoodGPSSnapShotDate = null;
        long elapsedTime = 0l;

        Snapshot lastSnap = null;

        Location lastGPSLocation = null;
        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot()) {
                lastSnap = null;
                lastGoodGPSSnapShotDate = null;
                lastGPSLocation = null;
                speedMPS = 0;
                continue;
            }

            if (lastSnap != null && !lastSnap.isWorkoutPauseSnapShot()) {
                elapsedTime += (snap.timeStamp.getTime() - lastSnap.timeStamp.getTime());
            }

            // Snapshots with GPS off, and pauses, add distance by last speed times the time since
            // the previous snapshot, and clearing the last location stops the next fix from
            // bridging that span.
            if ((snap.intensityData != null && !snap.intensityData.gpsOn) || snap.isWorkoutPauseSnapShot()) {
                if (lastGoodGPSSnapShotDate != null) {
                    workingDistance += (speedMPS * ((snap.timeStamp.getTime() - lastGoodGPSSnapShotDate.getTime()) / 1000.0));
                }

                lastGPSLocation = null;

            } else if (snap.gpsData != null) {

                // calculate distance between this and last Loction
                Location currentLocation = new Location("");
                currentLocation.setLatitude(snap.gpsData.latitude);
                currentLocation.setLongitude(snap.gpsData.longitude);

                if (lastGPSLocation != null)
                {
                    // Android's Location.distanceTo gives meters between the two coordinates; the
                    // empty provider name has no effect on the result.
                    float distance = currentLocation.distanceTo(lastGPSLocation);

                    workingDistance += distance;
                }
                lastGPSLocation = currentLocation;
            }

            double currentSnapSpeed = snap.currentSpeedInMPS();
            // currentSpeedInMPS returns -1.0 when no speed is known, so the -0.9 cut keeps the
            // last real speed while still accepting 0.
            if (currentSnapSpeed > -0.9) {
                speedMPS = currentSnapSpeed;
            }
            // Unlike aggregateDistanceInMetersForSnapshots, this updates the speed and reference
            // time on every snapshot, not only on GPS-off ones.
            lastGoodGPSSnapShotDate = snap.timeStamp;

            lastSnap = snap;

            // The whole working distance, overshoot included, goes into this split, and the next
            // split starts again from zero.
            if (workingDistance > splitDistance) {
                splits.add(1000.0 * elapsedTime);
                splits.add(workingDistance);
                elapsedTime = 0l;
                workingDistance = 0.0;
            }
        }

        // add the remaining partial split
        if (workingDistance > 0.0 && elapsedTime > 0.0) {
        	splits.add(1000.0 * elapsedTime);
        	splits.add(workingDistance);
        }

        return splits;
    }

    /**
     * Distance is gathered in two modes. GPS fixes add the straight-line distance between
     * successive positions. Snapshots with GPS off, or pauses, add the last known speed multiplied
     * by the time since the previous GPS fix or GPS-off snapshot, so no span is counted twice.
     */
    static double aggregateDistanceInMetersForSnapshots(List<Snapshot> snaps)
    {
        // Both modes share lastGoodGPSSnapShotDate, so a GPS fix also ends the span that the next
        // GPS-off snapshot measures.
        double totalDistanceInMeters = 0.0;
        double speedMPS = 0;
        Date lastGoodGPSSnapShotDate = null;

        Location lastGPSLocation = null;
        for (Snapshot snap : snaps) {
            // A crash drops the position, reference time and speed, so no distance is added across
            // the gap to the first snapshot after it.
            if (snap.isCrashSnapShot()) {
                lastGoodGPSSnapShotDate = null;
                lastGPSLocation = null;
                speedMPS = 0;
                continue;
            }

            if ((snap.intensityData != null && !snap.intensityData.gpsOn) || snap.isWorkoutPauseSnapShot()) {
                if (lastGoodGPSSnapShotDate != null) {
                    totalDistanceInMeters += (speedMPS * ((snap.timeStamp.getTime() - lastGoodGPSSnapShotDate.getTime()) / 1000.0));
                }

                // The speed stored here only feeds the next GPS-off or pause snapshot.
                double currentSnapSpeed = snap.currentSpeedInMPS();
                if (currentSnapSpeed > -0.9) {
                    speedMPS = currentSnapSpeed;
                }
                lastGoodGPSSnapShotDate = snap.timeStamp;
                lastGPSLocation = null;

            } else if (snap.gpsData != null) {

                // calculate distance between this and last Loction
                Location currentLocation = new Location("");
                currentLocation.setLatitude(snap.gpsData.latitude);
                currentLocation.setLongitude(snap.gpsData.longitude);

                if (lastGPSLocation != null) {
                    float distance = currentLocation.distanceTo(lastGPSLocation);

                    totalDistanceInMeters += distance;
                }
                lastGPSLocation = currentLocation;
                lastGoodGPSSnapShotDate = snap.timeStamp;
            }
        }

        return totalDistanceInMeters;
    }

    /**
     * Sums the gaps between neighbours, skipping a gap that starts at a pause or crosses a crash.
     * Example: snapshots at 0 s, 10 s, a pause at 20 s and one at 50 s give 20 s, since the 20-50
     * s gap is dropped.
     */
    public static double aggregateTimeForSnapShots(List<Snapshot> snaps)
    {
        Snapshot lastSnap = null;
        long elapsedTime = 0l;

        for (Snapshot snap : snaps) {
            if (snap.isCrashSnapShot()) {
                lastSnap = null;
                continue;
            }

            // Timestamps are subtracted in list order, so the list must be sorted oldest first
            // (see sortByTimestamp), or the gaps come out negative.
            if (lastSnap != null && !lastSnap.isWorkoutPauseSnapShot()) {
                elapsedTime += (snap.timeStamp.getTime() - lastSnap.timeStamp.getTime());
            }

            lastSnap = snap;
        }

        return (new Double(elapsedTime) / 1000.0);
    }

    private static double aggregateSnaps(List<Snapshot> snaps, SnapAggregator callback) {
        return aggregateSnaps(snaps, callback, 0.0);
    }

    /**
     * A left fold: each snapshot gets the running value and returns the new one, and an empty list
     * returns the start value.
     */
    private static double aggregateSnaps(List<Snapshot> snaps, SnapAggregator callback, double startingScalar) {
        double currentScalar = startingScalar;

        for (Snapshot snap : snaps) {
            currentScalar = callback.aggregate(currentScalar, snap);
        }

        return currentScalar;
    }

    /**
     * The fold starts at 0.0, so the -1.0 speed sentinel never wins and the result is never below
     * zero; crash snapshots are not skipped here.
     */
    static double aggregateMaxSpeedMPSForSnapShots(List<Snapshot> snaps)
    {
        return aggregateSnaps(snaps, new SnapAggregator() {
            @Override
            public double aggregate(double current, Snapshot next) {
                return (next.currentSpeedInMPS() > current ? next.currentSpeedInMPS() : current);
            }
        });
    }

    /**
     * Snapshots without intensity data keep the running maximum; the next two methods follow the
     * same pattern for resistance and incline.
     */
    static double aggregateMaxRPMForSnapShots(List<Snapshot> snaps)
    {
        return aggregateSnaps(snaps, new SnapAggregator() {
            @Override
            public double aggregate(double current, Snapshot next) {
                return (next.intensityData != null && (next.intensityData.getIntensityObject().rpm() > current) ? next.intensityData.getIntensityObject().rpm() : current);
            }
        });
    }

    static double aggregateMaxResistanceForSnapShots(List<Snapshot> snaps)
    {
        return aggregateSnaps(snaps, new SnapAggregator() {
            @Override
            public double aggregate(double current, Snapshot next) {
                return (next.intensityData != null && (next.intensityData.getIntensityObject().resistancePercentage() > current) ? next.intensityData.getIntensityObject().resistancePercentage() : current);
            }
        });
    }

    static double aggregateMaxInclineForSnapShots(List<Snapshot> snaps)
    {
        return aggregateSnaps(snaps, new SnapAggregator() {
            @Override
            public double aggregate(double current, Snapshot next) {
                return (next.intensityData != null && (next.intensityData.getIntensityObject().inclinePercentage() > current) ? next.intensityData.getIntensityObject().inclinePercentage() : current);
            }
        });
    }

    public GPSData getGpsData(){
        return gpsData;
    }

    /**
     * Sets the stored string and both dates together, so passing epoch zero makes isCrashSnapShot
     * true for this snapshot.
     */
    public void setCreatedAt(Date date) {
        super.created_at = ActiveRecordParentObject.activeRecordDateFormat.format(date);
        this.createdOn = date;
        this.timeStamp = date;
    }

    public void setUpdatedAt(Date date) {
        super.updated_at = ActiveRecordParentObject.activeRecordDateFormat.format(date);
    }

    /**
     * Checked in order: equipment speed when GPS is off, then the GPS speed if recorded, then 0
     * for a pause, else -1.0 for unknown, which callers filter out.
     */
    double currentSpeedInMPS() {
        if (intensityData != null && !intensityData.gpsOn) {
            return intensityData.getIntensityObject().speedInMPS();
        } else if (gpsData != null && gpsData.speedInMPS != null) {
            return gpsData.speedInMPS;
        } else if (isWorkoutPauseSnapShot()) {
            return 0.0;
        }

        return -1.0;
    }

    /**
     * A crash snapshot has no child records either, so it also passes this test; callers check
     * isCrashSnapShot first.
     */
    boolean isWorkoutPauseSnapShot() {
        return (intensityData == null && calorieData == null && gpsData == null && hrSensorData == null && hrCardioTestData == null);
    }

    boolean isCrashSnapShot() {
        return this.createdOn.getTime() == 0;
    }

    boolean isRestSnapShot() {
        // Only GPS data built as resting counts; a snapshot carrying calorie or intensity data
        // does not qualify, whatever its GPS flag says.
        return ((intensityData == null && calorieData == null) && (gpsData != null && gpsData.resting));
    }

    /**
     * Crash is tested before pause because a crash snapshot would also pass the pause test.
     */
    String description() {
        String desc = String.format("SNAPSHOT %s", timeStamp.toString());
        if (isCrashSnapShot()) {
            desc = String.format("CRASH %s", desc);
        } else if (isWorkoutPauseSnapShot()) {
            desc = String.format("PAUSE %s", desc);
        } else if (intensityData != null || gpsData != null || calorieData != null || hrSensorData != null) {
            // we have at least one data item
        } else {
            desc = String.format("UNKNOWN SNAPSHOT %s", timeStamp.toString());
        }

        return desc;
    }

    static JSONArray generateJSONForSnapshots(List<Snapshot> snaps) throws JSONException
    {
        JSONArray snapShotArray = new JSONArray();
        for (Snapshot snap : snaps)
            snapShotArray.put(snap.generateJSON());
        return snapShotArray;
    }

    JSONObject generateJSON() throws JSONException
    {
        JSONObject snapShotJSON = new JSONObject();
        // Both the formatted timestamp and epoch seconds are written, and each child record
        // becomes a nested object only when present.
        snapShotJSON.put("timestamp", ActiveRecordParentObject.activeRecordDateFormat.format(timeStamp));
        snapShotJSON.put("timestamp_seconds", (double)(timeStamp.getTime()) / 1000.0);
        snapShotJSON.put("crash_snapshot", isCrashSnapShot());
        snapShotJSON.put("pause_snapshot", isWorkoutPauseSnapShot());

        if (intensityData != null)
        {
            JSONObject intensitySnapshot = new JSONObject();

            Intensity intensity = intensityData.getIntensityObject();
            intensitySnapshot.put("gps_on", intensityData.gpsOn);
            intensitySnapshot.put("intensity_id", intensityData.intensityID);
            intensitySnapshot.put("intensity_value", intensity.getValue());
            intensitySnapshot.put("met_value", intensity.getMetValue());

            snapShotJSON.put("intensity_snapshot", intensitySnapshot);
        }

        if (calorieData != null)
        {
            JSONObject calorieSnapshot = new JSONObject();
            calorieSnapshot.put("calories_per_second", calorieData.calsPerSecond);
            snapShotJSON.put("calorie_snapshot", calorieSnapshot);
        }

        if (gpsData != null)
        {
            JSONObject gpsSnapshot = new JSONObject();
            gpsSnapshot.put("elevation", gpsData.elevationInMeters);
            gpsSnapshot.put("latitude", gpsData.latitude);
            gpsSnapshot.put("longitude", gpsData.longitude);
            gpsSnapshot.put("speed", gpsData.speedInMPS);

            snapShotJSON.put("gps_snapshot", gpsSnapshot);
        }

        if (hrSensorData != null)
        {
            JSONObject hrSnapshot = new JSONObject();
            // Heart-rate fields that are zero or negative are left out of the object rather than
            // written as zero.
            if (hrSensorData.heartRate > 0.0)
                hrSnapshot.put("heart_rate", hrSensorData.heartRate);
            if (hrSensorData.calsPerMin > 0.0)
                hrSnapshot.put("cals_per_min", hrSensorData.calsPerMin);
            if (hrSensorData.totalCals > 0.0)
                hrSnapshot.put("total_cals", hrSensorData.totalCals);
            if (hrSensorData.vo2 > 0.0)
                hrSnapshot.put("vo2 ", hrSensorData.vo2);

            snapShotJSON.put("heart_rate_snapshot", hrSnapshot);
        }

        return snapShotJSON;
    }

    interface SnapAggregator
    {
        double aggregate(double current, Snapshot next);
    }

    /**
     * Sorts oldest first, the order that the time-difference aggregators above expect.
     */
    static Comparator<Snapshot> sortByTimestamp = new Comparator<Snapshot>() {
        @Override
        public int compare(Snapshot lhs, Snapshot rhs) {
            return lhs.timeStamp.compareTo(rhs.timeStamp);
        }
    };
}
