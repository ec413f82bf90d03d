/*
 * Callback contract that reports which item was chosen, by its integer index.
 */
package com.lannorix.jillianmichaels.interfaces;

public interface OnItemSelectedListener {
    void onItemSelected(int selectedIndex);
}
