package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that scales its picture to the view's width, keeping the top edge fixed so any extra
 * height is cut off at the bottom. This only happens with the MATRIX scale type.
 */
public class ImageViewTopCrop extends AppCompatImageView {

    public ImageViewTopCrop(Context context) {
        super(context);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (ScaleType.MATRIX == getScaleType() && getDrawable() != null) {
            Matrix m = getImageMatrix();
            // Uniform scale from the view's width over the drawable's width. For example, 1080 / 540
            // gives 2x. With no translation, the image stays anchored at the top-left.
            float scale = (float)(r - l) / (float) getDrawable().getIntrinsicWidth();
            m.setScale(scale, scale);
            setImageMatrix(m);
        }

        return super.setFrame(l, t, r, b);
    }
}
