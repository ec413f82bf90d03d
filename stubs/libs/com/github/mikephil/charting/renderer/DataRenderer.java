/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. Draws a chart's data into its content area.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {

    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /** Draws the lines (and fills) of the data. */
    public abstract void drawData(Canvas c);

    /** Draws the circles and icons at the points. */
    public abstract void drawExtras(Canvas c);

    /** Draws the value texts next to the points. */
    public abstract void drawValues(Canvas c);
}
