/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. A chart view: with no data it shows the
 * no-data text; otherwise its renderer draws the data into the content area, with a plain line
 * for each enabled axis and the legend below. A subclass that provides line data gets a
 * LineChartRenderer by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<? extends ILineDataSet>> extends View {

    private static final float MIN_OFFSET_DP = 10f;

    protected T mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private Legend mLegend;
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Description mDescription;
    private boolean mTouchEnabled;
    private String mNoDataText;
    private Paint mInfoPaint;
    private Paint mAxisPaint;
    private Paint mLegendPaint;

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
        mLegend = new Legend();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mTouchEnabled = true;
        mNoDataText = "No chart data available.";
        float density = getResources().getDisplayMetrics().density;
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * density);
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(density);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendPaint.setTextSize(11f * density);
        mLegendPaint.setColor(Color.BLACK);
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

    public void setDescription(Description description) {
        mDescription = description;
    }

    /**
     * With touch disabled the chart does not take touches, so they go to the views behind it.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                float y = getHeight() / 2f - (mInfoPaint.descent() + mInfoPaint.ascent()) / 2f;
                canvas.drawText(mNoDataText, getWidth() / 2f, y, mInfoPaint);
            }
            return;
        }
        float offset = MIN_OFFSET_DP * getResources().getDisplayMetrics().density;
        float legendHeight = mLegend.isEnabled() ? mLegendPaint.getTextSize() * 1.5f : 0f;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(getPaddingLeft() + offset, getPaddingTop() + offset,
                getPaddingRight() + offset, getPaddingBottom() + offset + legendHeight);

        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mAxisPaint);
        }
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mAxisPaint);
        }
        if (mAxisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, mAxisPaint);
        }
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawExtras(canvas);
            mRenderer.drawValues(canvas);
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas, content);
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        float size = mLegendPaint.getTextSize();
        float x = content.left;
        float baseline = getHeight() - getPaddingBottom() - size * 0.5f;
        Paint square = new Paint();
        for (ILineDataSet set : mData.getDataSets()) {
            square.setColor(set.getColor());
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, square);
            x += size * 1.2f;
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, baseline, mLegendPaint);
            x += mLegendPaint.measureText(label) + size;
        }
    }
}
