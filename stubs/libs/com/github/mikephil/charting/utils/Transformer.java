/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. Turns values into pixels: the data's x range spans
 * the content area's width and its y range the height, larger values higher.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange, mYMin, mYRange;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets the value ranges mapped onto the content area.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        mXRange = deltaX;
        mYMin = yChartMin;
        mYRange = deltaY;
    }

    /**
     * Converts x, y pairs in place; a range of zero maps to the middle.
     */
    public void pointValuesToPixel(float[] pts) {
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mXRange == 0f ? content.centerX() : content.left + (pts[i] - mXMin) / mXRange * content.width();
            pts[i + 1] = mYRange == 0f ? content.centerY()
                    : content.bottom - (pts[i + 1] - mYMin) / mYRange * content.height();
        }
    }
}
