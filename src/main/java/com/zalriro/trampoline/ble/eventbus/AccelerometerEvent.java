/*
 * Event carrying one total-acceleration integer, set at construction.
 */
package com.zalriro.trampoline.ble.eventbus;

public class AccelerometerEvent {
    public int totalAcceleration;

    public AccelerometerEvent(int totalAcceleration) {
        this.totalAcceleration = totalAcceleration;
    }
}
