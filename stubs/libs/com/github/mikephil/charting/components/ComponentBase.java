/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. A part of the chart that can be switched off; the
 * stand-in draws no axes, legend or description, so switching them off changes nothing.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}
