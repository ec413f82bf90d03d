/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The animation phases the renderers scale
 * the data by; nothing in the project animates, so they stay at 1 (fully shown).
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
