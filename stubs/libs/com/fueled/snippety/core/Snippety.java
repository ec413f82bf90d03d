/*
 * Stand-in for the Snippety library's com.fueled.snippety.core.Snippety, written for this project:
 * a set of spans to put on a piece of text (see Truss.appendln). Only the members the project
 * calls.
 */
package com.fueled.snippety.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import java.util.ArrayList;
import java.util.List;

public class Snippety {

    final List<Object> spans = new ArrayList<>();

    /**
     * Makes the text an item of a numbered list: "index." is drawn leadWidth pixels in from the
     * margin, and the paragraph's lines start leadWidth + gapWidth pixels in.
     */
    public Snippety number(int leadWidth, int gapWidth, int index) {
        spans.add(new NumberSpan(leadWidth, gapWidth, index + "."));
        return this;
    }

    private static class NumberSpan implements LeadingMarginSpan {

        private final int leadWidth;
        private final int gapWidth;
        private final String number;

        NumberSpan(int leadWidth, int gapWidth, String number) {
            this.leadWidth = leadWidth;
            this.gapWidth = gapWidth;
            this.number = number;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return leadWidth + gapWidth;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                      CharSequence text, int start, int end, boolean first, Layout layout) {
            if (!first || ((Spanned) text).getSpanStart(this) != start) {
                return;
            }
            float numberX = dir > 0 ? x + leadWidth : x - leadWidth - p.measureText(number);
            c.drawText(number, numberX, baseline, p);
        }
    }
}
