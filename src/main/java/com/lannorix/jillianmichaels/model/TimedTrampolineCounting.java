/*
 * Counts trampoline jumps during a timed session from two kinds of event-bus messages:
 * accelerometer readings, and common events whose JSON carries a stepCount field. countingStart
 * and resume subscribe this object to the bus, while countingDone and pause unsubscribe it, so
 * readings that arrive while paused or after the end are not counted. Both handlers funnel into
 * logJumpEvent, which bumps the count, adds the jump height to the elevation total and publishes
 * the new count. jumpInProgress and lastAccelValue carry state from one accelerometer reading to
 * the next.
 */
package com.lannorix.jillianmichaels.model;

import com.zalriro.trampoline.ble.eventbus.AccelerometerEvent;
import com.zalriro.trampoline.ble.eventbus.CommonEvent;
import com.zalriro.trampoline.ble.eventbus.EventUtils;
import com.zalriro.trampoline.ble.utils.StringUtils;
import com.google.gson.JsonObject;

import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.Subscribe;

public class TimedTrampolineCounting extends TimedCounting {
    private static final String TAG = "TimedTrampolineCounting";
    /**
     * Set by every logged jump and cleared only by a negative reading, so a single jump's falling
     * readings are counted once, not once per drop.
     */
    private boolean jumpInProgress = false;
    /**
     * Starts at 0, so the first reading is compared against 0 and, because 0 is not above 10, can
     * never itself log a jump.
     */
    private long lastAccelValue = 0;

    public TimedTrampolineCounting() {
        repCountingSubject = PublishSubject.create();
    }

    @Override
    boolean countDone() {
        return super.countDone();
    }

    @Override
    protected boolean countingDone() {
        boolean result = super.countingDone();

        // Unregister from the event bus
        EventUtils.unRegistEvent(this);

        return result;
    }

    @Override
    protected boolean countingStart() {
        boolean result = super.countingStart();
        EventUtils.registEvent(this);
        return result;
    }

    @Subscribe
    public void gotAccelEvent(AccelerometerEvent accelerometerEvent)
    {
            long totalAcceleration = accelerometerEvent.totalAcceleration;
            if (!jumpInProgress) {
                // A drop after a value above 10 marks a jump; the previous value is logged as its height
                if (totalAcceleration < lastAccelValue) {
                    if (lastAccelValue > 10) {
                        logJumpEvent(lastAccelValue);
                    }
                }
            } else {
                // Unlock jump detection on the first negative value
                if (totalAcceleration < 0) {
                    jumpInProgress = false;
                }
            }

            // Updated on every reading in both branches, so the comparison is always against the
            // sample just before it.
            lastAccelValue = totalAcceleration;
    }

    @Subscribe
    public void gotOtherEvent(CommonEvent commonEvent)
    {
        String data = commonEvent.msg;
        if (data != null) {
            JsonObject jsonObject = StringUtils.parseJson(data);
            if (jsonObject != null && jsonObject.get("stepCount") != null) {
                // A stepCount message counts as a jump of fixed height 30, which adds 0.3 m. It is
                // logged even while jumpInProgress is set.
                logJumpEvent((long) 30);
            }
        }
    }

    protected void logJumpEvent(long jumpHeight) {
        jumpInProgress = true;
        count += 1;
        // Heights are divided by 100. For example, a peak reading of 12 adds 0.12 m.
        currentElevationInMeters += new Long(jumpHeight).doubleValue() / 100.0;

        // Notify the observers
        repCountingSubject.onNext(count);
    }

    @Override
    void pause() {
        super.pause();
        EventUtils.unRegistEvent(this);
    }

    @Override
    void resume() {
        super.resume();
        EventUtils.registEvent(this);
    }
}
