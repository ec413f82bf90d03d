/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The chart's animation state; nothing in the project
 * animates, so it holds none.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
