/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. A labelled list of entries and how to draw
 * them as a line. Sizes are given in dp and kept in pixels.
 */
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        /** Straight segments between the points. */
        LINEAR,
        /** A smooth curve through the points. */
        CUBIC_BEZIER
    }

    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private final List<Entry> mValues;
    private final String mLabel;
    private Mode mMode = Mode.LINEAR;
    private int mColor = DEFAULT_COLOR;
    private final float mLineWidth = dpToPx(2f);
    private boolean mDrawFilled;
    private Drawable mFillDrawable;
    private int mFillColor = DEFAULT_COLOR;
    private int mFillAlpha = 85;
    private boolean mDrawCircles = true;
    private final float mCircleRadius = dpToPx(4f);
    private boolean mDrawValues = true;
    private IValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = dpToPx(10f);

    public LineDataSet(List<Entry> values, String label) {
        mValues = values != null ? values : new ArrayList<>();
        mLabel = label;
    }

    public List<Entry> getValues() {
        return mValues;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    /**
     * A drawable for the area below the line; it is used instead of the fill colour.
     */
    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    /**
     * Opacity of the fill colour, 0 (none) to 255.
     */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSize(float sizeDp) {
        mValueTextSize = dpToPx(sizeDp);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    @Override
    public float getCubicIntensity() {
        return 0.2f;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /**
     * The formatter set, or one that shows the value with one decimal.
     */
    @Override
    public IValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            DecimalFormat format = new DecimalFormat("###,###,##0.0");
            mValueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> format.format(value);
        }
        return mValueFormatter;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    private static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
