package com.lannorix.jillianmichaels.utills;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps for the workout backgrounds. The image is scaled by the given factor first, then
 * blurred with three passes of a horizontal and a vertical box blur, which comes close to a
 * gaussian blur of the same radius.
 */
public class ImageProcessor {

    private static ImageProcessor instance;

    private ImageProcessor() {
    }

    public static synchronized ImageProcessor getInstance() {
        if (instance == null) {
            instance = new ImageProcessor();
        }
        return instance;
    }

    /**
     * Returns a new blurred bitmap; the source is left unchanged. A scale of 0.1 blurs a 270x480
     * image at 27x48. The radius is in pixels of the scaled image and is capped at 25. A null
     * bitmap gives null.
     */
    public Bitmap blur(Context context, Bitmap image, float scale, float radius) {
        if (image == null) {
            return null;
        }
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        Bitmap output = scaled.copy(Bitmap.Config.ARGB_8888, true);

        int r = Math.max(0, Math.min(25, Math.round(radius)));
        if (r > 0) {
            int[] pixels = new int[width * height];
            int[] buffer = new int[width * height];
            output.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, r, true);
                boxBlur(buffer, pixels, width, height, r, false);
            }
            output.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return output;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns with a running sum per channel. Edge
     * pixels are repeated beyond the border.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);

                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                green += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                blue += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int position, int length) {
        return Math.max(0, Math.min(length - 1, position));
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }
}
