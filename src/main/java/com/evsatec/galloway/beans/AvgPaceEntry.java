/*
 * A chart point for the MPAndroidChart library that also carries the id of a completed workout.
 * Each of the five constructors passes its chart arguments to the matching Entry constructor, then
 * stores the id, which can be read or replaced later.
 */
package com.evsatec.galloway.beans;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.github.mikephil.charting.data.Entry;

public class AvgPaceEntry extends Entry
{
    private int completedWorkoutId;

    public AvgPaceEntry(float x, float y, int completedWorkoutId)
    {
        super(x, y);
        this.completedWorkoutId = completedWorkoutId;
    }

    public AvgPaceEntry(float x, float y, Drawable icon, int completedWorkoutId)
    {
        super(x, y, icon);
        this.completedWorkoutId = completedWorkoutId;
    }

    public AvgPaceEntry(float x, float y, Drawable icon, Object data, int completedWorkoutId)
    {
        super(x, y, icon, data);
        this.completedWorkoutId = completedWorkoutId;
    }

    public AvgPaceEntry(float x, float y, Object data, int completedWorkoutId)
    {
        super(x, y, data);
        this.completedWorkoutId = completedWorkoutId;
    }

    /**
     * The id is taken from the argument, not from the parcel, so code that restores an entry from
     * a parcel must supply the id separately.
     */
    public AvgPaceEntry(Parcel source, int completedWorkoutId) {
        super(source);
        this.completedWorkoutId = completedWorkoutId;
    }

    public int getCompletedWorkoutId() {
        return completedWorkoutId;
    }

    public void setCompletedWorkoutId(int completedWorkoutId) {
        this.completedWorkoutId = completedWorkoutId;
    }
}
