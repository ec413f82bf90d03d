package com.lannorix.jillianmichaels.engine.EventProcessing;

import io.reactivex.subjects.PublishSubject;

/**
 * Shared queue that publishes streaming progress updates.
 *
 * Usage:
 *      Subscribe to the PublishSubject returned by getEventObject() on the shared queue. Each
 *      EventItem carries the current time within the stream, or STREAMING_COMPLETION_EVENT
 *      when streaming has finished.
 */
public class StreamingProcessingQueue {

    // Variables for class //
    private static StreamingProcessingQueue queue;
    /**
     * A PublishSubject replays nothing, so a late subscriber misses earlier progress updates and
     * can miss the completion event.
     */
    private PublishSubject<EventItem> streamingSubject = PublishSubject.create();


    // Constructors and class methods //
    private StreamingProcessingQueue()
    {

    }

    /**
     * Gets the shared version of the StreamingProcessingQueue object. Remember to not use multiple
     * instances of the SPQ object.
     * @return the shared queue
     */
    public static StreamingProcessingQueue getSharedQueue(){

        // Created on the first call; every later call returns the same instance.
        if(queue == null)
            queue = new StreamingProcessingQueue();

        return queue;
    }

    /**
     * Returns a PublishSubject object which represents the current stream progress. Add to the
     * objects compositeDisposables by adding the disposable object by subscribing with a call to
     * subscribe() and then its returned disposable object to the list
     * @return the subject publishing stream progress
     */
    public PublishSubject<EventItem> getEventObject(){
        return streamingSubject;
    }


    public static class EventItem{

        /* Variables for class */
        public static double STREAMING_COMPLETION_EVENT = -1;

        /**
         * Holds either a stream time in milliseconds or STREAMING_COMPLETION_EVENT (-1). Check for
         * that value before treating it as a time.
         */
        private double timeStampUpdateInMs;

        /* Constructor and class methods */
        public EventItem(double ts){
            timeStampUpdateInMs = ts;
        }

        public double getTimeStampUpdateInMs() {
            return timeStampUpdateInMs;
        }
    }
}
