/*
 * Static wrapper that builds a one-shot VibrationEffect from a duration and amplitude.
 */
package com.lannorix.jillianmichaels.model;

import android.os.VibrationEffect;

public final class OneShotVibrationEffect {
    public static VibrationEffect create(long durationMillis, int amplitude) {
        return VibrationEffect.createOneShot(durationMillis, amplitude);
    }
}
