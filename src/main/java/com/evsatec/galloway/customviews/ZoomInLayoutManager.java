/*
 * Linear layout manager that, after each scroll along its own orientation, scales each visible
 * child by its distance from the centre of that axis and by default sets its alpha to the same
 * value. A child at the centre stays at full size, and children far from it shrink to 0.8. Left
 * padding is a quarter of the width and right padding half of it. Scale is set only inside the
 * scroll methods.
 */
package com.evsatec.galloway.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ZoomInLayoutManager extends LinearLayoutManager {
    /**
     * Smallest scale is 1 minus this, so 0.8.
     */
    private final float mShrinkAmount = 0.2f;
    /**
     * Fraction of half the width or height at which a child reaches the smallest scale.
     */
    private final float mShrinkDistance = 0.9f;
    private boolean _isChangeAlpha = true;

    public ZoomInLayoutManager(Context context) {
        super(context);
    }

    public ZoomInLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ZoomInLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getPaddingLeft() {
        // With a width of 1000 this gives 250 px on the left and 500 px on the right.
        return this.getWidth() / 4;
    }

    @Override
    public int getPaddingRight() {
        return this.getWidth() / 2;
    }

    public boolean isChangeAlpha() {
        return _isChangeAlpha;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A scroll along the other axis moves nothing and reports 0.
        if (this.getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float mid = getWidth() / 2.0f;
            float d0 = mid*mShrinkDistance;
            float s0 = 1.0f;
            float d1 = d0;
            float s1 = 1.f-mShrinkAmount;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {

                    float childMid = (getDecoratedLeft(child) +
                            getDecoratedRight(child))/2.0f;
                    // The distance is capped at d1, so children farther away all get the smallest
                    // scale.
                    float d = Math.min(d1, Math.abs(mid - childMid));
                    // Linear interpolation from 1 down to 0.8: with width 1000, mid is 500 and d1
                    // is 450, so a child centred at 725 has d = 225 and scale 1 - 0.2 × 225/450 =
                    // 0.9.
                    float scale = s0 + (s1 - s0)*(d-0)/(d1-0);
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    if(_isChangeAlpha) {
                        // Alpha follows the scale, so the most distant children are drawn at 0.8
                        // opacity.
                        child.setAlpha(scale);
                    }
                }
            }
            return scrolled;
        } else return 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (this.getOrientation() == VERTICAL) {
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            float mid = getHeight() / 2.0f;
            float d0 = mid*mShrinkDistance;
            float s0 = 1.0f;
            float d1 = d0;
            float s1 = 1.f-mShrinkAmount;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {

                    float childMid = (getDecoratedTop(child) +
                            getDecoratedBottom(child))/2.0f;
                    // Same interpolation as the horizontal case, measured from the vertical centre
                    // using height.
                    float d = Math.min(d1, Math.abs(mid - childMid));
                    float scale = s0 + (s1 - s0)*(d-0)/(d1-0);
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    if(_isChangeAlpha) {
                        child.setAlpha(scale);
                    }
                }
            }
            return scrolled;
        } else return 0;
    }

    public void setChangeAlpha(boolean changeAlpha) {
        this._isChangeAlpha = changeAlpha;
    }
}
