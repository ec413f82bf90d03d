/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. A chart view: with no data it shows the no-data
 * text; otherwise its renderer draws the data into the content area, 10dp inside the view, with
 * the data's x and y ranges spanning it. A subclass that provides line data gets a
 * LineChartRenderer by default. No axes, legend or description are drawn, and it takes no touches.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<? extends ILineDataSet>> extends View {

    protected T mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private Transformer mTransformer;
    private String mNoDataText = "No chart data available.";
    private Paint mInfoPaint;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets up the chart's parts; called from every constructor.
     */
    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mTransformer = new Transformer(mViewPortHandler);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        if (this instanceof LineDataProvider) {
            mRenderer = new LineChartRenderer((LineDataProvider) this, mAnimator, mViewPortHandler);
        }
    }

    /**
     * Shows the data (any chart data whose sets suit this chart) and redraws.
     */
    @SuppressWarnings("unchecked")
    public void setData(ChartData<? extends ILineDataSet> data) {
        mData = (T) data;
        invalidate();
    }

    /**
     * Removes the data, so the no-data text shows.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mTransformer;
    }

    public void setDescription(Description description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    xMin = Math.min(xMin, entry.getX());
                    xMax = Math.max(xMax, entry.getX());
                    yMin = Math.min(yMin, entry.getY());
                    yMax = Math.max(yMax, entry.getY());
                }
            }
        }
        if (xMin > xMax) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                float y = getHeight() / 2f - (mInfoPaint.descent() + mInfoPaint.ascent()) / 2f;
                canvas.drawText(mNoDataText, getWidth() / 2f, y, mInfoPaint);
            }
            return;
        }
        float offset = 10f * getResources().getDisplayMetrics().density;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(offset, offset, offset, offset);
        mTransformer.prepareMatrixValuePx(xMin, xMax - xMin, yMax - yMin, yMin);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawExtras(canvas);
        }
    }
}
