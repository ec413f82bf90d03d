/*
 * Callback contract that passes a chosen integer value to its listener.
 */
package com.lannorix.jillianmichaels.interfaces;

public interface OnValueSelectedListener {

    void onValueSelected(int value);
}
