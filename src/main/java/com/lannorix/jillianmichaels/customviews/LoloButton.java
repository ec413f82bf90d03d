/*
 * Button that applies the HelveticaNeue Medium font from the app's assets as its typeface,
 * whichever constructor creates it; each constructor calls init only after the superclass has set
 * up the view.
 */
package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LoloButton extends AppCompatButton {


    public LoloButton(Context context) {
        super(context);
        init(context);
    }

    public LoloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoloButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The font file is loaded again for every button that is constructed.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/HelveticaNeue-Medium-11.ttf");
        setTypeface(font);
    }
}
