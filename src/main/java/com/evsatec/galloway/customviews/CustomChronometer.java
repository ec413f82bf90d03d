/*
 * Extends Chronometer so that pausing keeps the elapsed time and a later start resumes from it
 * instead of from zero. pause stores the elapsed milliseconds, and start moves the base back by
 * that stored amount before ticking. reset clears the stored time, and setCurrentTime restores a
 * saved value. getCurrentTime returns the stored value, which is updated on pause, reset and
 * setCurrentTime but not while the clock runs.
 */
package com.evsatec.galloway.customviews;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class CustomChronometer extends Chronometer {
    private long _timeWhenStopped = 0;
    private boolean _isRunning = false;

    public CustomChronometer(Context context) {
        super(context);
    }

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public long getCurrentTime() {
        return this._timeWhenStopped;
    }

    public boolean isRunning() {
        return this._isRunning;
    }

    public void pause() {
        super.stop();
        this._isRunning = false;
        // Elapsed time is now minus base: with base 10,000 and now 25,000, 15,000 ms is stored.
        this._timeWhenStopped = SystemClock.elapsedRealtime() - getBase();
    }

    public void reset() {
        this._isRunning = false;
        stop();
        setBase(SystemClock.elapsedRealtime());
        _timeWhenStopped = 0;
    }

    public void setCurrentTime(long currentTime) {
        this._timeWhenStopped = currentTime;
        // Only moves the base so the display shows the given time; it does not start ticking.
        setBase(SystemClock.elapsedRealtime() - _timeWhenStopped);

    }

    @Override
    public void start() {
        // Moves the base back by the stored time so the display resumes from it: with 15,000
        // stored and now 40,000, the base becomes 25,000 and the clock shows 0:15.
        setBase(SystemClock.elapsedRealtime() - _timeWhenStopped);
        this._isRunning = true;
        super.start();
    }


}
