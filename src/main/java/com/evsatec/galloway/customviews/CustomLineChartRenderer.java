package com.evsatec.galloway.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/*
 * Renderer of CustomLineChart. The lines are drawn into a bitmap the size of the chart, which is
 * then copied onto the chart's canvas; releaseBitmap frees it when the chart leaves the window.
 * With drawEndCircles the first and last entries of each data set are marked with a circle in the
 * line colour, even when the data set draws no circles.
 */
public class CustomLineChartRenderer extends LineChartRenderer {

    private final boolean drawEndCircles;
    private Bitmap drawBitmap;
    private Canvas bitmapCanvas;

    public CustomLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                                   ViewPortHandler viewPortHandler, boolean drawEndCircles) {
        super(chart, animator, viewPortHandler);
        this.drawEndCircles = drawEndCircles;
    }

    @Override
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (drawBitmap == null || drawBitmap.getWidth() != width || drawBitmap.getHeight() != height) {
            releaseBitmap();
            drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(drawBitmap);
        }
        drawBitmap.eraseColor(Color.TRANSPARENT);
        super.drawData(bitmapCanvas);
        c.drawBitmap(drawBitmap, 0, 0, null);
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        LineData data = mChart.getLineData();
        if (!drawEndCircles || data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                Entry first = set.getEntryForIndex(0);
                Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
                float[] points = {first.getX(), first.getY(), last.getX(), last.getY()};
                mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(points);
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                c.drawCircle(points[0], points[1], set.getCircleRadius(), mRenderPaint);
                c.drawCircle(points[2], points[3], set.getCircleRadius(), mRenderPaint);
            }
        }
    }

    /**
     * Frees the drawing bitmap; a later draw makes a new one.
     */
    public void releaseBitmap() {
        if (drawBitmap != null) {
            drawBitmap.recycle();
            drawBitmap = null;
            bitmapCanvas = null;
        }
    }
}
