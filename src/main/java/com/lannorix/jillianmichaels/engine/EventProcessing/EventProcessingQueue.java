package com.lannorix.jillianmichaels.engine.EventProcessing;

import com.lannorix.jillianmichaels.model.StyleSheetObject;

import io.reactivex.subjects.PublishSubject;

/**
 * This class is going to take any UI events that are sent to the queue and then pass them out to the individual
 * process. Once the object is passed along if there is additional detail for the event (maybe the object is saying it
 * is finished with the animation so the style sheet should automatically activate the next animation.
 */
public class EventProcessingQueue {

    /**
     * Created on the first call to sharedEventQueue(); every later call returns the same instance.
     */
    private static EventProcessingQueue _queue;
    /**
     * A PublishSubject replays nothing, so a subscriber only sees events emitted after it
     * subscribes.
     */
    private PublishSubject<EventItem> eventSubject = PublishSubject.create();

    private EventProcessingQueue(){
    }

    public static EventProcessingQueue sharedEventQueue(){
        if(_queue == null)
            _queue = new EventProcessingQueue();

        return _queue;
    }

    /**
     * Publishers and subscribers share this one subject for every UI event.
     */
    public PublishSubject<EventItem> getEventSubject(){
        return eventSubject;
    }

    /**
     * Represents each type of event that can take place in the UI, such as playback changes,
     * activity switches or intensity changes.
     */
    public enum UIEventType{
        START, PLAY, PAUSE, STOP, SWITCH_ACTIVITY, CHANGE_INSTENSITY, USER_ACTION_TO_PROCEED_RECEIVED,
    }


    /**
     * Fields are set only in the constructor and have no setters.
     */
    public static class EventItem {

        private EventProcessingQueue.UIEventType type;
        private StyleSheetObject target;
        private Object data;

        public EventItem(EventProcessingQueue.UIEventType type, StyleSheetObject target, Object data){
            this.type = type;
            this.target = target;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public StyleSheetObject getTarget() {
            return target;
        }

        public UIEventType getType() {
            return type;
        }
    }

}
