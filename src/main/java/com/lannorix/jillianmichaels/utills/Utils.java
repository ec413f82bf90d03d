/*
 * Reads the default display's pixel size, trying Display.getSize first and falling back to
 * DisplayMetrics when either dimension comes back 0. The result is a two-element array with width
 * at index 0 and height at index 1.
 */
package com.lannorix.jillianmichaels.utills;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Utils {
    private static final int WIDTH_INDEX = 0;
    private static final int HEIGHT_INDEX = 1;

    public static int[] getScreenSize(Context context){
        int[] screenSize = new int[]{0,0};

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenSize[WIDTH_INDEX] = size.x;
        screenSize[HEIGHT_INDEX] = size.y;

        if(isScreenSizeRetrieved(screenSize)){
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenSize[WIDTH_INDEX] = dm.widthPixels;
            screenSize[HEIGHT_INDEX] = dm.heightPixels;
        }

        return screenSize;
    }

    /**
     * Returns true when either dimension is still 0, which is the case that triggers the
     * DisplayMetrics fallback.
     */
    private static boolean isScreenSizeRetrieved(int[] screenSize){
        return (screenSize[WIDTH_INDEX] == 0 || screenSize[HEIGHT_INDEX] == 0);
    }
}
