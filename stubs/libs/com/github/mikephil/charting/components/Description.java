/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
 * project: only the members the project calls. The chart description; the project only
 * removes it (setDescription(null)), and this stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
