/*
 * Clips the image view's normal drawing to a circle. onSizeChanged rebuilds the circle path, and
 * onDraw uses it as the clip.
 */
package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its picture clipped to the largest circle centred in the view.
 */
public class CircularImageView extends AppCompatImageView {

    private final Path circlePath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resetting first keeps a single circle; otherwise each size change would add another one
        // to the path.
        circlePath.reset();
        // For a 200 x 120 view the centre is (100, 60) and the radius is 60.
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the clip from reaching anything drawn after this view's content.
        int saveCount = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
