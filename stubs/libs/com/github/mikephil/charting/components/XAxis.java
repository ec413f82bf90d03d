/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The x axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
