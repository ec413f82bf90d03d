/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. One point: x and y, with an optional icon
 * drawn at the point and optional data of the caller.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class Entry {

    private float x;
    private float y;
    private Drawable icon;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Drawable icon) {
        this(x, y);
        this.icon = icon;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        this(x, y, icon);
        this.data = data;
    }

    /**
     * Reads x and y, in that order, from the parcel.
     */
    protected Entry(Parcel in) {
        this(in.readFloat(), in.readFloat());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }
}
