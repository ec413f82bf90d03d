/*
 * Line chart view whose init swaps the chart's renderer for a CustomLineChartRenderer, and which
 * tells that renderer to release its bitmap when the view is detached. getLineData exposes the
 * chart's data to the renderer through LineDataProvider.
 */
package com.evsatec.galloway.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.DataRenderer;

/*
 * custom line chart view that overrides "init" to set our custom renderer
 */
public class CustomLineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void init() {
        super.init();

        // Set after super.init so it replaces the renderer the base class just created.
        mRenderer = new CustomLineChartRenderer(this, mAnimator, mViewPortHandler, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // releases the bitmap in the renderer
        DataRenderer renderer = this.mRenderer;
        if (renderer != null && renderer instanceof CustomLineChartRenderer) {
            ((CustomLineChartRenderer) renderer).releaseBitmap();
        }
        // The bitmap is released first, before the base class handles the detach.
        super.onDetachedFromWindow();
    }

}
