/*
 * Setters store max, progress or text and call invalidate, so the next onDraw reads the new
 * values. onDraw fits a square ring box into the view on every pass, draws the full track, then
 * the progress arc over it, then the centred text. The three paints are set up once in the
 * constructor and never change afterwards.
 */
package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Countdown ring: a grey track with an arc drawn clockwise from the top for progress / max, and a
 * text in the middle. Progress is clamped to 0..max, so a max of 30000 and a progress of 12000
 * fills 40 % of the ring.
 */
public class CircularProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    /**
     * With the default max of 100, progress reads directly as a percentage.
     */
    private int max = 100;
    private float progress = 0;
    private String text = "";

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp stroke shared by track and arc, so the arc covers the track exactly.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.DKGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps make the arc's ends stick out slightly past the exact sweep angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xF5, 0x82, 0x1F));

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics()));
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The long overload converts to float, so callers can pass millisecond counts directly.
     */
    public void setProgress(long progress) {
        setProgress((float) progress);
    }

    public void setText(String text) {
        // A null text is stored as empty, so drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * The filled share of the ring, 0 when max is not positive.
     */
    private float getProgressRatio() {
        if (max <= 0) {
            return 0;
        }
        // Out-of-range progress is clamped: 35000 of 30000 gives 1 (a full ring), and -5 gives 0.
        return Math.max(0f, Math.min(1f, progress / max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width keeps the stroke inside the box; the left padding is added on all
        // four sides.
        float inset = progressPaint.getStrokeWidth() / 2 + getPaddingLeft();
        float size = Math.min(getWidth(), getHeight());
        // Example: a 200 x 300 px view with a 16 px stroke and no padding gives inset 8 and size
        // 200, so the box runs from (8, 58) to (192, 242).
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        ringBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);

        canvas.drawOval(ringBounds, trackPaint);
        // Android measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock
        // and a positive sweep runs clockwise.
        canvas.drawArc(ringBounds, -90, 360 * getProgressRatio(), false, progressPaint);

        // Centres the text vertically on the ring's middle.
        float textY = ringBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, ringBounds.centerX(), textY, textPaint);
    }
}
