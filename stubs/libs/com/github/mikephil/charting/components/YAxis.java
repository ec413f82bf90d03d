/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. A y axis, drawn as a line along its side
 * of the content area while enabled.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
