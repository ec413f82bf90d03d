/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
