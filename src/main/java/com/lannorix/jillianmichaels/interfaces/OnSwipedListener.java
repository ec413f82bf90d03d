/*
 * Callback contract with one argument-free notice, fired once a swipe has completed.
 */
package com.lannorix.jillianmichaels.interfaces;

public interface OnSwipedListener {

    void onSwipeCompleted();
}
