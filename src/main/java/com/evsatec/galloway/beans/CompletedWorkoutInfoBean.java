/*
 * Holds the summary of one completed workout: calories, distance in meters, duration and end time
 * in seconds, a routine name, day, rating, several text fields and a raw weather JSON string. The
 * getters and setters do no checks or conversion, so values come back exactly as set, with unset
 * references reading as null and unset numbers as zero. Being Serializable, the bean can be
 * written out whole by Java serialization, except the route points, which are transient and come
 * back null after deserialization.
 */
package com.evsatec.galloway.beans;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class CompletedWorkoutInfoBean implements Serializable
{
    private double calories;
    private String cardioRatioString;
    /**
     * Read through getCommentsDesc and written through setCommentsDes; both names reach this one
     * field.
     */
    private String commentsDes;
    private int day;
    private double distanceInMeters;
    private double durationInSec;
    private double endedAtInSec;
    private int id;
    private String routineName;
    private String location;
    /**
     * Kept as text, unlike the duration and end time, which are numbers of seconds; any parsing is
     * up to the caller.
     */
    private String magicMileSeconds;
    /**
     * Read through getSummaryDesc and written through setSummaryDes, the same split naming as the
     * comments field.
     */
    private String summaryDes;
    private int userRating;
    /**
     * Stored as unparsed JSON text; nothing in this class looks inside it.
     */
    private String weatherJSON;

    /**
     * Route points kept as map coordinates; the setter stores the caller's list itself, so later
     * changes to that list show here. They are not serialized with the bean (a point is only
     * Parcelable).
     */
    private transient List<LatLng> snapshotData;

    public double getCalories() {
        return calories;
    }

    public String getCardioRatioString() {
        return cardioRatioString;
    }

    public String getCommentsDesc() {
        return commentsDes;
    }

    public int getDay() {
        return day;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public double getDurationInSec() {
        return durationInSec;
    }

    public double getEndedAtInSec() {
        return endedAtInSec;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getMagicMileSeconds() {
        return magicMileSeconds;
    }

    public String getRoutineName() {
        return routineName;
    }

    /**
     * Returns the very list that was set, or null if none was set or the bean came from
     * deserialization.
     */
    public List<LatLng> getSnapshotData() {
        return snapshotData;
    }

    public String getSummaryDesc() {
        return summaryDes;
    }

    public int getUserRating() {
        return userRating;
    }

    public String getWeatherJSON() {
        return weatherJSON;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setCardioRatioString(String cardioRatioString) {
        this.cardioRatioString = cardioRatioString;
    }

    public void setCommentsDes(String commentsDes) {
        this.commentsDes = commentsDes;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public void setDurationInSec(double durationInSec) {
        this.durationInSec = durationInSec;
    }

    public void setEndedAtInSec(double endedAtInSec) {
        this.endedAtInSec = endedAtInSec;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMagicMileSeconds(String magicMileSeconds) {
        this.magicMileSeconds = magicMileSeconds;
    }

    public void setRoutineName(String routineName) {
        this.routineName = routineName;
    }

    public void setSnapshotData(List<LatLng> snapshotData) {
        this.snapshotData = snapshotData;
    }

    public void setSummaryDes(String summaryDes) {
        this.summaryDes = summaryDes;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public void setWeatherJSON(String weatherJSON) {
        this.weatherJSON = weatherJSON;
    }
}
