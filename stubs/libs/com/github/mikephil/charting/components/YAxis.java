/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. A y axis, and which of the two a data set is plotted
 * against.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
