/*
 * Counts time from the timestamps of a shared streaming event queue instead of a clock. setParent
 * takes the start timestamp and duration in seconds, converts them to milliseconds, resets both
 * cursor timestamps to the start and subscribes to the queue. Each event either ends counting
 * (completion marker, negative time, or reaching start plus duration) or sends the seconds since
 * the previous event to timeCountingSubject. The subscription is dropped when counting finishes
 * and before each re-subscription.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.engine.EventProcessing.StreamingProcessingQueue;

import io.reactivex.disposables.Disposable;

public class StreamingCounting extends TimedCounting {

    private static final String TAG = StreamingCounting.class.getSimpleName();

    private Disposable streamUpdatesDisposable;
    /**
     * All four timestamps are in milliseconds, and time() and updateTimeSinceLastCount() turn them
     * back into seconds.
     */
    private double currentStreamTimeStampInMs;
    private double lastStreamTimeStampInMs;
    private double streamingDurationInMs;
    private double startTimeStampInMs;

    @Override
    boolean start() {
        return countingStart();
    }

    // super sketchy - we dont really start anything or cause anything to progress
    @Override
    boolean countStart() {
        return true;
    }

    private void disposeStreamUpdate(){
        // Nulling the field after disposal lets this run repeatedly, from countingDone and
        // setParent alike, without double-disposing.
        if(streamUpdatesDisposable != null && !streamUpdatesDisposable.isDisposed()) {
            streamUpdatesDisposable.dispose();
        }
        streamUpdatesDisposable = null;
    }

    @Override
    protected boolean countingDone() {
        disposeStreamUpdate();
        return super.countingDone();
    }

    private void streamTimeUpdate(double timeStampInMs) {
        // Shift the previous timestamp before storing the new one so the emitted delta spans
        // exactly the last two events.
        lastStreamTimeStampInMs = currentStreamTimeStampInMs;
        currentStreamTimeStampInMs = timeStampInMs;
        // With a start of 10 s (10000 ms) and a duration of 30 s (30000 ms), an event at 40000 ms
        // ends counting, while one at 25000 ms emits a delta.
        if(timeStampInMs < 0 || timeStampInMs >= (startTimeStampInMs + streamingDurationInMs)) {
            countingDone();
        } else {
            timeCountingSubject.onNext(updateTimeSinceLastCount());
        }
    }

    private void subscribeToStreamingEvents() {
        // Dispose first so a repeated setParent leaves only one live subscription feeding this
        // counter.
        disposeStreamUpdate();
        streamUpdatesDisposable = StreamingProcessingQueue.getSharedQueue().getEventObject().subscribe(eventItem -> {
            double timeMs = eventItem.getTimeStampUpdateInMs();
            if(timeMs == StreamingProcessingQueue.EventItem.STREAMING_COMPLETION_EVENT){
                countingDone();
            } else {
                streamTimeUpdate(timeMs);
            }
        });
    }

    @Override
    void setParent(ExecutionSet executionSet) {
        super.setParent(executionSet);
        disposeStreamUpdate();
        // we use streaming timestamps here.
        startTimeStampInMs = executionSet.execution.workoutActivity().streaming_timestamp * 1000d;
        streamingDurationInMs = executionSet.getStreamingDuration() * 1000d;
        // Both cursors begin at the start, so time() reads 0 and the first delta is measured from
        // the start.
        currentStreamTimeStampInMs = lastStreamTimeStampInMs = startTimeStampInMs;
        subscribeToStreamingEvents();
    }

    @Override
    protected boolean scheduleEncouragement() {
        return false;
    }

    @Override
    Count getCurrentCount() {
        return null;
    }

    @Override
    double time() {
        // Elapsed seconds since the start, for example (25000 − 10000) / 1000 gives 15.
        return (currentStreamTimeStampInMs / 1000d) - (startTimeStampInMs / 1000d);
    }

    @Override
    double updateTimeSinceLastCount() {
        // Seconds between the two most recent stream events, which is 0 until the first event
        // arrives.
        return (currentStreamTimeStampInMs / 1000d) - (lastStreamTimeStampInMs / 1000d);
    }
}
