/*
 * Thin static wrapper that passes a VibrationEffect to a Vibrator.
 */
package com.lannorix.jillianmichaels.model;

import android.os.VibrationEffect;
import android.os.Vibrator;

public final class EffectVibrator {
    public static void vibrate(Vibrator vibrator, VibrationEffect vibrationEffect) {
        vibrator.vibrate(vibrationEffect);
    }
}
