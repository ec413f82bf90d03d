/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The x axis, drawn as a line along the
 * bottom of the content area while enabled.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
