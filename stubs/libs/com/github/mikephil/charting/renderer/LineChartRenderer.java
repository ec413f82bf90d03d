/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. Draws line data: each data set as a line
 * (straight or a smooth curve) scaled into the content area, the area below it filled if asked,
 * circles and icons at the points and the formatted values above them. The x range of the data
 * spans the content width; the y range gets 10% room above and below.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mXMin;
    private float mXRange;
    private float mYMin;
    private float mYRange;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = prepare();
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        LineData data = prepare();
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float px = toPixelX(entry.getX());
                float py = toPixelY(entry.getY());
                if (set.isDrawCirclesEnabled()) {
                    drawCircle(c, px, py, set.getCircleRadius(), set.getColor());
                }
                Drawable icon = entry.getIcon();
                if (icon != null) {
                    int halfWidth = icon.getIntrinsicWidth() / 2;
                    int halfHeight = icon.getIntrinsicHeight() / 2;
                    icon.setBounds((int) px - halfWidth, (int) py - halfHeight, (int) px + halfWidth, (int) py + halfHeight);
                    icon.draw(c);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = prepare();
        if (data == null) {
            return;
        }
        List<ILineDataSet> sets = data.getDataSets();
        for (int setIndex = 0; setIndex < sets.size(); setIndex++) {
            ILineDataSet set = sets.get(setIndex);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            float gap = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + set.getValueTextSize() / 2f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                String text = set.getValueFormatter().getFormattedValue(entry.getY(), entry, setIndex, mViewPortHandler);
                c.drawText(text, toPixelX(entry.getX()), toPixelY(entry.getY()) - gap, mValuePaint);
            }
        }
    }

    /**
     * Draws the line of one data set, with the area below it first if the set is filled.
     */
    protected void drawDataSet(Canvas c, ILineDataSet set) {
        Path line = generateLinePath(set);
        if (set.isDrawFilledEnabled()) {
            RectF content = mViewPortHandler.getContentRect();
            Path fill = new Path(line);
            fill.lineTo(toPixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), content.bottom);
            fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                c.save();
                c.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(c);
                c.restore();
            } else {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mRenderPaint);
            }
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        c.drawPath(line, mRenderPaint);
    }

    /**
     * The path through the points of the set in pixels; a smooth curve in CUBIC_BEZIER mode.
     */
    protected Path generateLinePath(ILineDataSet set) {
        int count = set.getEntryCount();
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            xs[i] = toPixelX(entry.getX());
            ys[i] = toPixelY(entry.getY());
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        float intensity = set.getCubicIntensity();
        for (int i = 1; i < count; i++) {
            if (!cubic) {
                path.lineTo(xs[i], ys[i]);
                continue;
            }
            // The tangent at each point follows the line between its neighbours.
            int before = Math.max(i - 2, 0);
            int after = Math.min(i + 1, count - 1);
            float startDx = (xs[i] - xs[before]) * intensity;
            float startDy = (ys[i] - ys[before]) * intensity;
            float endDx = (xs[after] - xs[i - 1]) * intensity;
            float endDy = (ys[after] - ys[i - 1]) * intensity;
            path.cubicTo(xs[i - 1] + startDx, ys[i - 1] + startDy, xs[i] - endDx, ys[i] - endDy, xs[i], ys[i]);
        }
        return path;
    }

    protected void drawCircle(Canvas c, float px, float py, float radius, int color) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(color);
        c.drawCircle(px, py, radius, mRenderPaint);
    }

    protected float toPixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXRange == 0f) {
            return content.centerX();
        }
        return content.left + (x - mXMin) / mXRange * content.width();
    }

    protected float toPixelY(float y) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y * mAnimator.getPhaseY() - mYMin) / mYRange * content.height();
    }

    /**
     * Reads the data's ranges; returns the data, or null when there is nothing to draw.
     */
    private LineData prepare() {
        LineData data = mChart.getLineData();
        if (data == null || data.getEntryCount() == 0) {
            return null;
        }
        mXMin = data.getXMin();
        mXRange = data.getXMax() - mXMin;
        float yMin = data.getYMin();
        float yMax = data.getYMax();
        float room = yMax > yMin ? (yMax - yMin) * 0.1f : 1f;
        mYMin = yMin - room;
        mYRange = yMax + room - mYMin;
        return data;
    }
}
