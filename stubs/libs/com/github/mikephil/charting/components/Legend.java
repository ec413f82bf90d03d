/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The legend, drawn below the content area
 * (a colour square and the label of each data set) while enabled.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
