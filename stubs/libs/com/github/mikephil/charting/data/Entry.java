/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. One point: x and y. An icon or data given with it is
 * not kept (the stand-in draws no icons).
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Drawable icon) {
        this(x, y);
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        this(x, y);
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
}
