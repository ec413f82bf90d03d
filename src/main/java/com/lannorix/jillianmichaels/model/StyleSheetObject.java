/*
 * Runs a workout node through a sequence of style items read by a StylesheetEnumerator. Each item
 * is a dictionary that queues a meme on the shared AudioQueue, invokes a method on this object by
 * reflection, descends into a block of child objects, waits a pause, or asks the UI to wait for
 * user input. processNextStyleItem takes one item at a time and is re-entered from the audio
 * queue's completion callback, so the sequence advances as each queued entry finishes. When items
 * run out, finished() completes this object's subjects and hands control back to the parent
 * through childDone. setupWithParent must run before start: it builds the enumerator and subjects,
 * shares the parent's queue and location observable, and subscribeChild folds a child's time,
 * reps, progress, distance and elevation streams into the parent's own subjects.
 */
package com.lannorix.jillianmichaels.model;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.model.history.Snapshot;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StyleSheetObject extends MemeObject implements StyleObject {
    private static final String TAG = StyleSheetObject.class.getSimpleName();
    /**
     * Static, so shared by every instance: holds class simple name plus id for each object whose
     * UI-event subscription is open. Entries are added in subscribeToUIEvents and removed in
     * unsubscribeToUIEvents.
     */
    private static HashMap<String, Object> __debugUISubscribers = new HashMap<>(10);
    /**
     * Publishes one MemeInfo per meme queued by processNextStyleItem, and an entry with MEME_ERROR
     * status for a style item it cannot interpret.
     */
    public static PublishSubject<MemeInfo> currentMemeSubject = PublishSubject.create();
    /**
     * A BehaviorSubject, so a late subscriber at once receives the most recent style item
     * dictionary taken from the enumerator.
     */
    public static BehaviorSubject<HashMap<String, NSObject>> styleItemSubject = BehaviorSubject.create();
    public static PublishSubject<Media> currentMediaSubject = PublishSubject.create();
    /**
     * Replays the latest object that subscribed to UI events. start() replaces it when it is null
     * or has completed.
     */
    private static BehaviorSubject<StyleSheetObject> delegateSubject = BehaviorSubject.create();
    /**
     * Carries display commands from every instance: countdowns, visual transitions,
     * await-user-input requests, and repeats of the current item's call name.
     */
    public static PublishSubject<VisualControlItem> visualControlSubject = PublishSubject.create();
    /**
     * Set to this object by subscribeToUIEvents. Cleared by unsubscribeToUIEvents whichever object
     * calls it.
     */
    private static StyleSheetObject _currentDelegate;
    /**
     * Set by setupWithParent and cleared at the end of finished(). While set, completion calls
     * parent.childDone, and streaming and intensity queries go up the chain.
     */
    StyleSheetObject _parent;
    /**
     * Counts the children completed in the current block. initBlock resets it to 0, and
     * jumpToStyleName adds one for each child it passes over while searching for a block id.
     */
    public int blockIndex;
    protected List<? extends StyleSheetObject> block = null;
    StyleSheetObject currentBlockItem;
    /**
     * The style item being processed. It stays set after the last item is taken until finished()
     * or stop() clears it, which keeps isFinished false meanwhile.
     */
    HashMap<String, NSObject> currentItem = null;
    /**
     * Audio queue that plays memes and pauses. A child takes its parent's queue in setupWithParent
     * when it has none. Without a live queue, processNextStyleItem and UI events do nothing.
     */
    AudioQueue workoutQueue;
    protected PublishSubject<Long> _currentRepSubject;
    protected Disposable repSub;
    protected PublishSubject<Double> _currentProgressSubject;
    protected Disposable progressSub;
    protected PublishSubject<Double> _currentTimeSubject;
    /**
     * Seconds accumulated from completed running intervals. The interval still running since
     * startDate is added on top in getWallClockTime.
     */
    protected double _wallClockTime;
    protected Disposable timeSub;
    protected PublishSubject<Double> _distanceMetersSubject;
    protected Disposable distanceSub;
    protected PublishSubject<Double> _totalMagnitudeSubject;
    protected Disposable magSub;
    protected PublishSubject<Map<Integer, Object>> cardioRatioCurrentStatusSub;
    protected Disposable cardioRatioCurrentStatusDisposable;
    protected PublishSubject<Double> _elevationMetersSubject;
    protected Disposable elevationSub;
    protected Observable<Location> locUpdateObservable;
    /**
     * Reps from children that have completed. The repSub completion handler in subscribeChild adds
     * each finished child's count.
     */
    protected long currentRepCount;
    protected double currentDistanceMeters;
    protected double currentElevationMeters;
    Enumeration<? extends StyleSheetObject> blockEnum = null;
    protected double time;
    /**
     * When an item carries CHILD_METHOD, runChild invokes this no-argument method on each child
     * instead of start().
     */
    String childMethodName = null;
    /**
     * Start of the interval currently being timed. It is null while paused or stopped, and while a
     * child runs, because subscribeChild nulls it, so the parent's own time is not counted
     * alongside the child's.
     */
    protected Date startDate;
    private Disposable uiEventSubDisposable;
    /**
     * Source of style items. It is null before setupWithParent and after stop() or finished(), and
     * isFinished treats that as finished.
     */
    private StylesheetEnumerator enumerator;
    DisplayState displayState = DisplayState.STOPPED;

    StyleSheetObject() {
        currentBlockItem = null;
    }

    /**
     * Nothing is queued on the audio queue for such an item, so the sequence waits here until a
     * USER_ACTION_TO_PROCEED_RECEIVED event reaches subscribeToUIEvents.
     */
    private void awaitUserInput(boolean begin) {
        VisualControlItem item = new VisualControlItem(StylesheetEnumerator.AWAIT_USER_INPUT, String.valueOf(begin), this);
        visualControlSubject.onNext(item);
    }

    /**
     * Resolves a pause value. It first treats the text as the name of a public no-argument method
     * on this object and converts a double, long or int result. Otherwise it parses the text as a
     * number. For example, a method returning long 30 gives 30.0, while "12.5" has no such method,
     * so getMethod throws, the failure is logged and the text parses to 12.5. If the method
     * returns 0, parsing its name fails, and the pause stays 0.
     */
    private double calculatePauseOrSubcall(String methodArg){
        double pause = 0;
        if (methodArg != null && methodArg.length() > 0) {
            try {
                Method m = getClass().getMethod(methodArg, (Class<?>[]) null);
                if (m != null) {
                    Object invocationResult = m.invoke(StyleSheetObject.this, (Object[]) null);
                    Class retType = m.getReturnType();
                    if (retType != null) {
                        if (retType == double.class) {
                            pause = (Double) invocationResult;
                        } else if (retType == long.class) {
                            pause = (Long) invocationResult;
                        } else if (retType == int.class) {
                            pause = (Integer) invocationResult;

                        } else {
                            Log.e(getTag(), "What is this supposed to be?" + invocationResult.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getTag(), e.getLocalizedMessage());
            }

            try {
                // Numeric parsing is tried only when no method gave a nonzero value.
                if (pause == 0) {
                    pause = Double.parseDouble(methodArg);
                }
            } catch (NumberFormatException e) {
                // not a number either, keep a zero pause
            }
        }
        return pause;
    }

    /**
     * Evaluates an item's condition by invoking the named no-argument method. A boolean result is
     * used as is, an int counts as met when nonzero, and any other return type counts as not met.
     * Any exception, including an unknown method name, counts as met, so the item runs.
     */
    private boolean conditionMet(String methodArgs) {
        boolean retVal = true;
        try {
            Method m = getClass().getMethod(methodArgs, (Class<?>[]) null);
            if (m != null) {
                Class retType = m.getReturnType();
                if (retType != null) {
                    Object invocationResult = m.invoke(StyleSheetObject.this, (Object[]) null);
                    if (retType == boolean.class) {
                        retVal = (boolean) invocationResult;
                    } else if (retType == int.class) {
                        retVal = (int) invocationResult != 0;
                    } else {
                        retVal = false;
                    }
                } else {
                    throw new IllegalAccessException("Conditional method: " + m + " Invalid return type: ");
                }
            } else {
                throw new IllegalAccessException("Conditional method: " + m + " Invalid return type: ");
            }
        } catch (Exception e) {
            Log.e(getTag(), "Error: " + e.getMessage());
            retVal = true;
        }
        return retVal;
    }

    private void dumpUISubscribers() {
        for (String s : __debugUISubscribers.keySet()) {
            StringBuilder builder = new StringBuilder();
            builder.append("\t")
                    .append("subscribed: ").append(s);
        }
        EventProcessingQueue.sharedEventQueue().getEventSubject();
    }

    /**
     * Runs a CALL item's method by name. A boolean or int result (nonzero) sets the status, void
     * counts as success and other return types as failure. A false status makes
     * processNextStyleItem queue an empty meme even when pass-control is set.
     */
    private boolean executeCall(String methodArgs) {
        boolean status = true;
        try {
            Method m = null;
            m = getClass().getMethod(methodArgs, (Class<?>[]) null);
            if (m != null) {
                Object invocationResult = m.invoke(StyleSheetObject.this, (Object[]) null);
                Class retType = null;
                retType = m.getReturnType();
                if (retType != null) {
                    // boolean and int results decide the status, void counts as success
                    if (retType == boolean.class) {
                        status = (boolean) invocationResult;
                    } else if (retType == int.class) {
                        status = (int) invocationResult != 0;
                    } else if (retType == void.class) {
                        status = true;
                    } else {
                        status = false;
                    }
                }
            } else {
                throw new IllegalAccessException("Conditional method: " + methodArgs + " Invalid return type: ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(getTag(), "Error executing call: " + methodArgs + " " + e.getLocalizedMessage());
            // A failed call is treated as executed.
            status = true;
        }
        return status;
    }

    /**
     * Clears all block state, then resolves the block described by currentItem. With a CLASS key,
     * it instantiates that class as the single currentBlockItem and leaves blockEnum null, so the
     * return value is null. Otherwise it invokes the BLOCK-named method on this object and
     * enumerates the returned list. The BLOCK method is looked up on the chosen class in both
     * cases, before the branch. Any failure resets the state and returns null, so blockStart moves
     * straight on to the next style item.
     */
    private Enumeration<? extends StyleSheetObject> initBlock() {
        childMethodName = null;
        block = null;
        blockEnum = null;
        currentBlockItem = null;
        blockIndex = 0;
        try {


            Method m;
            boolean isClass = false;
            Class clType;
            if (currentItem.containsKey(StylesheetEnumerator.CLASS)) {
                clType = Class.forName(String.valueOf(currentItem.get(StylesheetEnumerator.CLASS)));
                isClass = true;
            } else {
                clType = StyleSheetObject.this.getClass();
            }
            m = clType.getMethod(currentItem.get(StylesheetEnumerator.BLOCK).toString(), (Class<?>[]) null);

            if (isClass) {
                currentBlockItem = (StyleSheetObject) clType.newInstance();
            } else {
                block = (List) m.invoke(this, (Object[]) null);
                blockEnum = Collections.enumeration(block);
            }
            // childMethodName is set only after the block resolves successfully, so a failure
            // leaves it null.
            if (currentItem.containsKey(StylesheetEnumerator.CHILD_METHOD)) {
                childMethodName = currentItem.get(StylesheetEnumerator.CHILD_METHOD).toString();
            }

        } catch (Exception e) {
            Log.e(getTag(), e.getLocalizedMessage());
            block = null;
            currentBlockItem = null;
            blockEnum = null;
            blockIndex = 0;
        }
        return blockEnum;
    }

    /**
     * A completed or empty block resumes this object's own sequence at the next style item.
     */
    boolean blockDone() {
        return processNextStyleItem();
    }

    @Override
    public boolean blockStart() {
        initBlock();
        boolean res;
        if (blockEnum != null && blockEnum.hasMoreElements()) {
            currentBlockItem = blockEnum.nextElement();
            res = runChild();
        } else {
            res = blockDone();
        }
        return res;
    }

    @Override
    public boolean childDone() {
        blockIndex++;
        boolean res;

        subscribeToUIEvents();
        // process the next item in the block... this is called
        // from a childObject completing its single iteration
        if (blockEnum != null && blockEnum.hasMoreElements()) {
            currentBlockItem = blockEnum.nextElement();
            res = runChild();
        } else {
            currentBlockItem = null;
            startDate = new Date();
            res = blockDone();
        }
        return res;
    }

    /**
     * Disposes only the subscriptions to the current child's streams made by subscribeChild. This
     * object's own subjects are left as they are.
     */
    protected void cleanSubscriptions() {
        Disposable[] subsUnwind = new Disposable[]{
                timeSub, distanceSub, progressSub, magSub, elevationSub, repSub, cardioRatioCurrentStatusDisposable,
        };
        for (Disposable s : subsUnwind) {
            if (s != null && !s.isDisposed()) {
                s.dispose();
            }
        }
        timeSub = null;
        distanceSub = null;
        elevationSub = null;
        progressSub = null;
        magSub = null;
        repSub = null;
        cardioRatioCurrentStatusDisposable = null;
    }

    /**
     * Re-emits the current item's call name so the display can redraw for the new state. The same
     * holds for displayRestView and finishVideoRepAndWait.
     */
    public void closeRestView() {
        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public double currentDistanceInMeters() {
        return 0;
    }

    public double currentElevationMeters() {
        return 0;
    }

    /**
     * Adds the running child's live count to the reps of completed children, recursively down
     * nested blocks. For example, 20 accumulated with a child at 7 gives 27.
     */
    public long currentRepCount() {
        long count = currentRepCount;
        return (currentBlockItem == null) ? count : count + currentBlockItem.currentRepCount();
    }

    public void displayRestView() {
        repeatCurrentItemOnVisualSubject();
    }

    /**
     * Returns true so that, used as a CALL item, it counts as a successful call.
     */
    public boolean displayTimeCountDown() {
        VisualControlItem item = new VisualControlItem("display_time_countdown", this);
        visualControlSubject.onNext(item);
        return true;
    }

    public boolean displayTrampolineCountdown() {
        VisualControlItem item = new VisualControlItem("display_trampoline_countdown", this);
        visualControlSubject.onNext(item);
        return true;
    }

    /**
     * Only a WorkoutActivity emits the transition, but every object returns true.
     */
    public boolean display_visual_transition() {
        VisualControlItem item;
        if (this instanceof WorkoutActivity) {
            item = new VisualControlItem("display_visual_transition", this);
            visualControlSubject.onNext(item);
        }
        return true;
    }

    void finishVideoRepAndWait() {
        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public boolean finished() {
        String tag;
        // Done with the stylesheet: drop the enumerator and the current item.
        enumerator = null;
        currentItem = null;
        if (!getCurrentProgressSubject().hasComplete()) {
            tag = getTag();
            getCurrentProgressSubject().onComplete();
        }

        if (!getCurrentTimeSubject().hasComplete()) {
            tag = getTag();

            updateWallClockTime();
            getCurrentTimeSubject().onComplete();
            startDate = null;
        }

        if (!getCurrentRepSubject().hasComplete()) {
            tag = getTag();
            getCurrentRepSubject().onComplete();
        }

        if (!getTotalMagnitudeSubject().hasComplete()) {
            tag = getTag();
            getTotalMagnitudeSubject().onComplete();
        }

        if (!getDistanceMetersSubject().hasComplete()) {
            tag = getTag();
            getDistanceMetersSubject().onComplete();
        }

        if (!getElevationMetersSubject().hasComplete()) {
            tag = getTag();
            getElevationMetersSubject().onComplete();
        }

        if (!getCardioRatioStatusSubject().hasComplete()) {
            tag = getTag();
            getCardioRatioStatusSubject().onComplete();
        }

        if (locUpdateObservable != null) {
            locUpdateObservable = null;
        }

        unsubscribeToUIEvents();
        boolean result = true;
        StyleSheetObject parent = _parent;
        new StringBuilder().append(getClass().getSimpleName()).append(":").append(id).append(" kill workoutqueue");
        if (workoutQueue != null && workoutQueue.hasItems()) {
            Log.w(getTag(), "Killing object w/ items???");
        }
        // Only this object's reference is dropped; the queue it shared with the parent is not
        // stopped here. With no queue, isStopped now reports true for this object.
        workoutQueue = null;
        cleanSubscriptions();
        _parent = null;
        // Returns the parent's result when there is one, so the outcome of the parent's next step
        // propagates up. It comes last, as the parent may start this object again (a repeated set).
        if (parent != null) {
            result = parent.childDone();
        }
        return result;
    }

    /**
     * Each getter creates its subject lazily. A subject that has already completed is returned as
     * it is and only logged. resetSubjects is what replaces completed subjects.
     */
    public PublishSubject<Map<Integer, Object>> getCardioRatioStatusSubject() {
        if (cardioRatioCurrentStatusSub == null) {
            String tag = getTag();
            cardioRatioCurrentStatusSub = PublishSubject.create();
        } else if (cardioRatioCurrentStatusSub.hasComplete()) {
            Log.w(getTag(), "busted cardioRatioCurrentStatusSub");
        }
        return cardioRatioCurrentStatusSub;
    }

    public PublishSubject<Double> getCurrentProgressSubject() {
        if (_currentProgressSubject == null) {
            _currentProgressSubject = PublishSubject.create();
        } else if (_currentProgressSubject.hasComplete()) {
            Log.w(getTag(), "Busted progress subject");
        }
        return _currentProgressSubject;
    }

    public PublishSubject<Long> getCurrentRepSubject() {
        if (_currentRepSubject == null) {
            String tag = getTag();
            _currentRepSubject = PublishSubject.create();
        } else if (_currentRepSubject.hasComplete()) {
            Log.w(getTag(), "busted rep subject");
        }
        return _currentRepSubject;
    }

    public PublishSubject<Double> getCurrentTimeSubject() {
        if (_currentTimeSubject == null) {
            String tag = getTag();
            _currentTimeSubject = PublishSubject.create();
        } else if (_currentTimeSubject.hasComplete()) {
            Log.w(getTag(), "busted Time subject");
        }
        return _currentTimeSubject;
    }

    /**
     * Unlike the other getters, the distance and elevation getters do not check for completion.
     */
    public PublishSubject<Double> getDistanceMetersSubject() {
        if (_distanceMetersSubject == null) {
            _distanceMetersSubject = PublishSubject.create();
        }
        return _distanceMetersSubject;
    }

    public PublishSubject<Double> getElevationMetersSubject() {
        if (_elevationMetersSubject == null) {
            _elevationMetersSubject = PublishSubject.create();
        }
        return _elevationMetersSubject;
    }

    /**
     * Null until setupWithParent or setLocationObservable provides one.
     */
    public Observable<Location> getLocationUpdateObservable() {
        return locUpdateObservable;
    }

    public long getReps() {
        long reps = currentRepCount();
        return reps;
    }

    /**
     * The duration and URL are asked of the parent chain. Without an override, the root returns 0
     * and null, so isStreamable is false.
     */
    public double getStreamingDuration() {
        double duration = 0;
        if (_parent != null) {
            duration = _parent.getStreamingDuration();
        }
        return duration;
    }

    public String getStreamingURL() {
        String url = null;
        if (_parent != null) {
            url = _parent.getStreamingURL();
        }
        return url;
    }

    @Override
    public String getStyleName() {
        return "default";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public PublishSubject<Double> getTotalMagnitudeSubject() {
        if (_totalMagnitudeSubject == null) {
            String tag = getTag();
            _totalMagnitudeSubject = PublishSubject.create();
        } else if (_totalMagnitudeSubject.hasComplete()) {
            Log.w(getTag(), "Busted Magnitude Subject");
        }
        return _totalMagnitudeSubject;
    }

    /**
     * Returns accumulated seconds, plus the running interval, plus the live time of an unfinished
     * child. For example, with 60 s accumulated, startDate 5 s ago and a child reporting 12, the
     * result is 77. While a child runs, startDate is null, so only the child's interval counts.
     */
    public double getWallClockTime() {
        double timeSecs = _wallClockTime;
        if (startDate != null) {
            double currW = ((double) new Date().getTime() - startDate.getTime()) / 1000.0;
            timeSecs += currW;
        }
        double childTime = (currentBlockItem == null || currentBlockItem.isFinished()) ? 0 : currentBlockItem.getWallClockTime();
        return timeSecs + childTime;
    }

    /**
     * With no enumerator (never set up, stopped or finished) the object reports finished.
     * Otherwise it is unfinished while items remain, an item is current, or the current child is
     * unfinished.
     */
    public boolean isFinished() {
        boolean hasMoreItems = false;
        if (enumerator != null) {
            boolean localItems = enumerator.hasMoreElements() || currentItem != null;
            boolean childItems = currentBlockItem != null && !currentBlockItem.isFinished();
            hasMoreItems = localItems || childItems;
        }
        return !hasMoreItems;
    }

    public boolean isPaused() {
        return (workoutQueue != null) && workoutQueue.isPaused();
    }

    public boolean isPlaying() {
        return (workoutQueue != null) && workoutQueue.isPlaying();
    }

    public boolean isStarted() {
        return currentItem != null;
    }

    /**
     * An object with no queue counts as stopped, and processNextStyleItem's completion callback
     * checks this before continuing.
     */
    public boolean isStopped() {
        return (workoutQueue == null) || workoutQueue.isStopped();
    }

    public boolean isStreamable() {
        return !TextUtils.isEmpty(getStreamingURL()) && getStreamingDuration() > 0;
    }

    /**
     * Repositions the sequence at a named item using a fresh enumerator built without a style
     * name. It scans items in order and stops at the first whose meme, call or block value equals
     * styleName, updating currentItem at each step. On return, the enumerator is left just after
     * the match, or exhausted, so processNextStyleItem continues from there.
     */
    boolean jumpToStyleName(String styleName, int blockId) {
        boolean moreElems = false;
        StylesheetEnumerator localEnum = new StylesheetEnumerator(DBObject.sContext, this.getClass(), null);
        String tag = getTag();
        new StringBuilder().append("Jump to ").append(styleName);
        while (!moreElems && localEnum.hasMoreElements()) {
            NSObject obj = localEnum.nextElement();
            NSDictionary dict = (NSDictionary) obj;
            currentItem = dict.getHashMap();
            if (dict.containsKey("meme") &&
                    dict.objectForKey("meme").toString().equals(styleName)) {
                tag = getTag();
                moreElems = true;
            } else if (dict.containsKey("call") &&
                    dict.objectForKey("call").toString().equals(styleName)) {
                tag = getTag();
                moreElems = true;
            } else if (dict.containsKey("block") &&
                    dict.objectForKey("block").toString().equals(styleName)) {

                tag = getTag();
                new StringBuilder().append("reached block-- searching for blockID").append(blockId);
                Enumeration<? extends StyleSheetObject> blockEnum = initBlock();
                // Block id 0 means start from the first child, which is run at once. The result of
                // runChild becomes the return value.
                if (blockId == 0) {
                    if (blockEnum != null && blockEnum.hasMoreElements()) {
                        StyleSheetObject _currentBlockItem = blockEnum.nextElement();
                        if (_currentBlockItem != null) {
                            currentBlockItem = _currentBlockItem;
                            moreElems = false;
                            subscribeChild();
                            moreElems = runChild();
                        }
                    }
                } else {
                    StyleSheetObject _currentBlockItem = null;
                    // Walks the children to the one with the requested id and sets it up without
                    // starting it. If none matches, currentBlockItem ends as the last child
                    // enumerated, and moreElems stays false, so scanning goes on.
                    while (blockEnum != null && blockEnum.hasMoreElements()) {
                        _currentBlockItem = blockEnum.nextElement();
                        if (_currentBlockItem.id == blockId) {
                            _currentBlockItem.setupWithParent(this);
                            tag = getTag();
                            moreElems = true;


                            tag = getTag();
                            new StringBuilder().append("current item").append(_currentBlockItem.toString());

                            break;
                        }

                        blockIndex++;

                    }
                    if (_currentBlockItem != null) {
                        currentBlockItem = _currentBlockItem;
                        subscribeChild();
                    }
                }
            }
        }

        // The local enumerator replaces the old one even when nothing matched, in which case it is
        // exhausted.
        enumerator = localEnum;
        return moreElems;
    }

    @Override
    public void logWorkoutPauseSnapShot() {
        Snapshot.createWorkoutPausedSnapShotForSet(null);
    }

    @Override
    public boolean memeDone() {
        return processNextStyleItem();
    }

    @Override
    public void pause() {

        updateWallClockTime();
        startDate = null;

        if (workoutQueue != null && workoutQueue.isLive()) {
            workoutQueue.pause();
        }
    }

    /**
     * displayState becomes PAUSED only when there is media to display; otherwise it is STOPPED.
     * startVideo follows the same rule with PLAYING.
     */
    public void pauseVideo() {
        if (displayMedia != null) {
            displayState = DisplayState.PAUSED;
        } else {
            displayState = DisplayState.STOPPED;
        }
        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public boolean playMeme() {
        return false;
    }

    /**
     * Takes and handles one style item. Without a live queue, it does nothing and returns false.
     * Each item is published, its condition checked and its pause resolved, then the first
     * matching kind is handled, in order: MEME, CALL, BLOCK, a pause alone, await-input, and
     * anything else, which is reported as an error. Each handled item returns true. Once items run
     * out, finished()'s result is returned.
     */
    public boolean processNextStyleItem() {
        boolean result = false;
        // Short circuit the branch here, if the queue died -- don't process anything.
        if (workoutQueue != null && workoutQueue.isLive()) {
            AudioQueue.CompletedBlock m;
            // Completion callback passed with every queued entry. When the entry completes, it
            // processes the next item unless this object has since been stopped.
            m = item -> {
                if (!isStopped()) {
                    return processNextStyleItem();
                }
                Log.w(TAG, "Stopped queue");
                return false;
            };
            if (enumerator != null && enumerator.hasMoreElements()) {
                NSObject nsObject = enumerator.nextElement();
                NSDictionary dict = (NSDictionary) nsObject;
                currentItem = dict.getHashMap();
                styleItemSubject.onNext(currentItem);
                boolean meetsCondition = true;
                // A condition whose method cannot be found or invoked counts as met.
                if (dict.containsKey(StylesheetEnumerator.CONDITION)) {
                    meetsCondition = conditionMet(dict.objectForKey(StylesheetEnumerator.CONDITION).toString());
                }
                if (meetsCondition) {
                    double pauseDelay = 0;
                    NSObject objPause;
                    // A string PAUSE is a method name or numeric text, and a number is used
                    // directly. Any other type is logged and leaves a 0 delay.
                    if(dict.containsKey(StylesheetEnumerator.PAUSE)){
                        objPause = dict.objectForKey(StylesheetEnumerator.PAUSE);
                        if (NSString.class.isInstance(objPause)) {
                            pauseDelay = calculatePauseOrSubcall(((NSString) objPause).toString());
                        } else if (NSNumber.class.isInstance(objPause)){
                            pauseDelay = ((NSNumber)objPause).doubleValue();
                        } else {
                            Log.w(getTag(), "Could not calculate pause for"+objPause.toString());
                        }
                    }

                    // The meme is generated for this object and queued after the pause delay. Its
                    // completion advances the sequence through the callback.
                    if (dict.containsKey(StylesheetEnumerator.MEME)) {
                        MemeObject.MemeStatus status;
                        status = MemeObject.MemeStatus.MEME_OK;

                        NSString objMeme = (NSString) dict.objectForKey(StylesheetEnumerator.MEME);
                        Meme theMeme = null;
                        String tag = getTag();
                        new StringBuilder().append("MEME ").append(objMeme.toString());
                        theMeme = MemeGenerator.getInstance().generateMeme(objMeme.toString(), this);
                        workoutQueue.queueMeme(theMeme, pauseDelay, m);
                        currentMemeSubject.onNext(new MemeInfo(theMeme, status, objMeme.toString()));
                        result = true;

                    } else if (dict.containsKey(StylesheetEnumerator.CALL)) {
                        String tag = getTag();
                        new StringBuilder().append("CALL ").append(dict.objectForKey(StylesheetEnumerator.CALL).toString());
                        result = executeCall(dict.objectForKey(StylesheetEnumerator.CALL).toString());
                        boolean passControl = false;
                        if (dict.containsKey(StylesheetEnumerator.PASS_CONTROL)) {
                            NSObject passNSObj = dict.objectForKey(StylesheetEnumerator.PASS_CONTROL);
                            Object passObj = passNSObj.toJavaObject();
                            // The PASS_CONTROL value must be integer text, because it goes through
                            // Integer.valueOf.
                            passControl = Integer.valueOf(dict.objectForKey(StylesheetEnumerator.PASS_CONTROL).toString()) != 0;
                        }
                        if (!result || !passControl) {
                            // Queue an empty meme so the completion callback moves on to the next item.
                            workoutQueue.queueMeme(null, pauseDelay, m);
                        }
                        result = true;

                    } else if (dict.containsKey(StylesheetEnumerator.BLOCK)) {
                        String tag = getTag();
                        new StringBuilder().append("BLOCK").append(dict.objectForKey(StylesheetEnumerator.BLOCK).toString());
                        result = blockStart();
                    } else if (pauseDelay > 0) {
                        String tag = getTag();
                        workoutQueue.queueMeme(null, pauseDelay, m);
                        result = true;

                    } else if(dict.containsKey(StylesheetEnumerator.AWAIT_USER_INPUT) && Boolean.parseBoolean(dict.objectForKey(StylesheetEnumerator.AWAIT_USER_INPUT).toString())){
                        boolean mode = Boolean.parseBoolean(dict.objectForKey(StylesheetEnumerator.MODE_START).toString());
                        awaitUserInput(mode);
                        result = true;
                    }else {
                        Log.e(getTag(), "Error-- couldn't figure out what to do for style item, skipping. " + dict.toString());
                        currentMemeSubject.onNext(new MemeInfo(null, MemeObject.MemeStatus.MEME_ERROR, dict.toString()));
                        result = true;
                    }
                } else {
                    String tag = getTag();
                    new StringBuilder().append("Condition ").append(dict.objectForKey(StylesheetEnumerator.CONDITION).toString()).append(" not met-- skipping");
                    // Skip through an empty meme so the completion callback continues processing
                    workoutQueue.queueMeme(null, 0, m);
                    result = true;
                }
            } else {
                String tag = getTag();
                result = finished();
            }
        }
        return result;
    }

    /**
     * Only items with a CALL key are re-emitted; meme, block and pause items send nothing.
     */
    void repeatCurrentItemOnVisualSubject() {
        if (currentItem != null) {
            Object call = currentItem.get(StylesheetEnumerator.CALL);
            if (call != null) {
                VisualControlItem item = new VisualControlItem(call.toString(), this);
                visualControlSubject.onNext(item);
            }
        }
    }

    /**
     * Replaces only subjects that are null or already completed, so a running object keeps its
     * subscribers. setupWithParent calls it so that an object reused after finished(), such as a
     * repeated child, gets fresh subjects.
     */
    protected void resetSubjects() {

        String tag = getTag();

        if (_currentProgressSubject == null ||
                _currentProgressSubject.hasComplete()) {
            tag = getTag();
            _currentProgressSubject = PublishSubject.create();
        }

        if (_totalMagnitudeSubject == null ||
                _totalMagnitudeSubject.hasComplete()) {
            tag = getTag();
            _totalMagnitudeSubject = PublishSubject.create();
        }

        if (_currentTimeSubject == null ||
                _currentTimeSubject.hasComplete()) {
            tag = getTag();
            _currentTimeSubject = PublishSubject.create();
        }

        if (_currentRepSubject == null ||
                _currentRepSubject.hasComplete()) {
            tag = getTag();
            _currentRepSubject = PublishSubject.create();
        }

        if (_distanceMetersSubject == null ||
                _distanceMetersSubject.hasComplete()) {
            tag = getTag();
            _distanceMetersSubject = PublishSubject.create();
        }

        if (_elevationMetersSubject == null ||
                _elevationMetersSubject.hasComplete()) {
            tag = getTag();
            _elevationMetersSubject = PublishSubject.create();
        }

        if (cardioRatioCurrentStatusSub == null ||
                cardioRatioCurrentStatusSub.hasComplete()) {
            tag = getTag();
            cardioRatioCurrentStatusSub = PublishSubject.create();
        }
        tag = getTag();
    }

    @Override
    public void resume() {
        if (workoutQueue != null && workoutQueue.isLive()) {

            if (currentBlockItem == null) {
                startDate = new Date();
            }
            workoutQueue.resume();

        }
    }

    @Override
    public boolean runChild() {
        currentBlockItem.setupWithParent(this);
        subscribeChild();
        Method m = null;
        try {
            if (childMethodName != null) {
                m = currentBlockItem.getClass().getMethod(childMethodName, (Class<?>[]) null);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        unsubscribeToUIEvents();
        if (m != null) {
            try {
                new StringBuilder().append("Invoke currentBlockItem for child").append(currentBlockItem.toString());
                Object result = m.invoke(currentBlockItem, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
                return blockDone();
            }
        } else {
            currentBlockItem.start();
        }
        return true;
    }

    /**
     * The observable is pushed down to the running child, and from there through any nested
     * children.
     */
    public void setLocationObservable(Observable<Location> observable) {
        locUpdateObservable = observable;
        // handle nested
        if (currentBlockItem != null) {
            currentBlockItem.setLocationObservable(observable);
        }
    }

    @Override
    public void setupWithParent(StyleSheetObject parent) {

        new StringBuilder().append(getClass().getSimpleName()).append(":").append(id).append(" setup w/ parent");

        _parent = parent;
        resetSubjects();
        if (parent != null && parent.locUpdateObservable != null) {
            locUpdateObservable = parent.locUpdateObservable;
        } else {
            locUpdateObservable = null;
        }

        if (workoutQueue == null && parent != null) {
            workoutQueue = parent.workoutQueue;
        }

        time = 0;
        // set up enumerator for each activity.
        enumerator = new StylesheetEnumerator(DBObject.sContext, this.getClass(), getStyleName());
    }

    @Override
    public boolean start() {
        if (delegateSubject == null || delegateSubject.hasComplete()) {
            delegateSubject = BehaviorSubject.create();
        }
        startDate = new Date();
        subscribeToUIEvents();

        return processNextStyleItem();
    }

    public void startVideo() {

        if (displayMedia != null) {
            displayState = DisplayState.PLAYING;
        } else {
            displayState = DisplayState.STOPPED;
        }
        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public boolean stop() {
        return stop(true);
    }

    /**
     * Folds the running child's time into this object's wall clock, then stops the child with
     * stop(), which kills the child's own queue. It then clears all stylesheet state, so
     * isFinished becomes true and isStarted false. With killQ false, this object's queue is left
     * running.
     */
    public boolean stop(boolean killQ) {
        String tag = getTag();
        double stopTime = (currentBlockItem == null) ? 0 : currentBlockItem.getWallClockTime();
        updateWallClockTime(stopTime);
        startDate = null;
        unsubscribeToUIEvents();
        cleanSubscriptions();
        // disable all our child objects as well.
        if (currentBlockItem != null) {
            currentBlockItem.stop();
        }
        childMethodName = null;
        block = null;
        blockEnum = null;
        currentBlockItem = null;
        currentItem = null;
        enumerator = null;
        if (killQ && workoutQueue != null) {
            workoutQueue.stop();
        }
        return true;
    }

    /**
     * currentBlockItem must be set. Previous child subscriptions are dropped, this object's
     * elapsed time is published, and its clock is stopped. Each child stream then forwards a
     * recomputed aggregate rather than the child's raw value. On completion, the child's totals
     * are folded into this object's counters. An error is logged and the sequence advances if it
     * is not finished.
     */
    public void subscribeChild() {

        cleanSubscriptions();

        // updateWallClockTime restarts startDate at now, so it is nulled right after to keep the
        // clock stopped while the child runs.
        getCurrentTimeSubject().onNext(updateWallClockTime());
        startDate = null;

        timeSub = currentBlockItem.getCurrentTimeSubject().subscribe(time -> {
            double t = getWallClockTime();
            // assign to the onGoing timer.
            getCurrentTimeSubject().onNext(t);
        }, error -> {
            error.printStackTrace();
            Log.e(getTag(), "Something went wrong with the time subject?" + error.getMessage());
            if (!isFinished()) {
                processNextStyleItem();
            }
        }, () -> {
            // startDate is null here, so only the child's final time is added. For example, 60 s
            // accumulated and a child ending at 45 s gives 105.
            double stopTime = (currentBlockItem == null) ? 0 : currentBlockItem.getWallClockTime();
            updateWallClockTime(stopTime);
        });

        repSub = currentBlockItem.getCurrentRepSubject().subscribe(repCount -> {

            String tag = getTag();
            tag = String.format("Got rep %d", repCount);
            getCurrentRepSubject().onNext(currentRepCount());
        }, error -> {
            error.printStackTrace();
            Log.e(getTag(), "Something went wrong with the rep subject?" + error.getMessage());
            if (!isFinished()) {
                processNextStyleItem();
            }
        }, () -> {
            // For example, 20 reps accumulated and a finished child with 10 gives 30, and the live
            // part of currentRepCount() drops out once the child is replaced.
            if (currentBlockItem != null) {
                String tag = getTag();
                tag = String.format("Child rep done %d + %d", currentRepCount, currentBlockItem.currentRepCount);
                currentRepCount += currentBlockItem.currentRepCount;
            } else {
                String tag = getTag();
            }

        });

        progressSub = currentBlockItem.getCurrentProgressSubject().subscribe(ratio -> {
            // progressRatio() is recomputed from this object's own state rather than taken from
            // the child's ratio.
            getCurrentProgressSubject().onNext(progressRatio());
        }, error -> {
            error.printStackTrace();
            Log.e(getTag(), "Something went wrong with the time subject?" + error.getMessage());
            if (!isFinished()) {
                processNextStyleItem();
            }
        }, () -> {
            getCurrentProgressSubject().onNext(progressRatio());
        });

        distanceSub = currentBlockItem.getDistanceMetersSubject().subscribe(meters -> {
            double myMeters = currentDistanceInMeters();
            getDistanceMetersSubject().onNext(myMeters);
        }, error -> {
            error.printStackTrace();
            Log.e(getTag(), "Something went wrong with the time subject?" + error.getMessage());
            if (!isFinished()) {
                processNextStyleItem();
            }
        }, () -> {
            // The child's distance and elevation are added only when its stream completes. The
            // onNext handlers publish this object's own values.
            currentDistanceMeters += currentBlockItem.currentDistanceMeters;
        });

        elevationSub = currentBlockItem.getElevationMetersSubject().subscribe(meters -> {
            double myMeters = currentElevationMeters();
            getElevationMetersSubject().onNext(myMeters);
        }, error -> {
            error.printStackTrace();
            Log.e(getTag(), "Something went wrong with the elevation subject?" + error.getMessage());
            if (!isFinished()) {
                processNextStyleItem();
            }
        }, () -> {
            currentElevationMeters += currentBlockItem.currentElevationMeters;
        });
    }

    /**
     * Each object keeps at most one event subscription, dropping an existing one first, and
     * becomes the current delegate. Events are buffered through a Flowable and ignored while the
     * queue is not live. runChild and childDone hand the subscription between parent and child.
     */
    protected void subscribeToUIEvents() {
        new StringBuilder().append("Subscribe events : ").append(getClass().getSimpleName()).append(":").append(id);
        if (uiEventSubDisposable != null) {
            Log.w(getTag(), "Double subscribe???");
            unsubscribeToUIEvents();
        }
        _currentDelegate = this;
        PublishSubject<EventProcessingQueue.EventItem> events = EventProcessingQueue.sharedEventQueue().getEventSubject();
        if (events.hasObservers()) {
            Log.w(TAG, "Double subscribe???");
        }
        uiEventSubDisposable = events.toFlowable(BackpressureStrategy.BUFFER).subscribe(item -> {

            new StringBuilder().append("Got UI Event ").append(getClass().getSimpleName()).append(":").append(id);
            String tag = getTag();
            new StringBuilder().append("Got ui event ").append(item.getType());

            // Short circuit
            if (workoutQueue != null && workoutQueue.isLive()) {

                switch (item.getType()) {
                    case START:
                        start();
                        break;
                    case PLAY:
                        resume();
                        break;
                    case PAUSE:
                        pause();
                        break;
                    case SWITCH_ACTIVITY:
                        // The target must be a WorkoutActivity. switchToActivity stops this object
                        // and its ancestors, and then the flag is set.
                        switchToActivity((WorkoutActivity) item.getTarget());
                        restartAfterInterruption = true;
                        break;
                    case CHANGE_INSTENSITY:
                        // The flag records whether audio was playing before the pause.
                        // updateIntensity then resumes only in that case.
                        restartAfterInterruption = workoutQueue.isPlaying();
                        pause();
                        updateIntensity();
                        break;

                    case USER_ACTION_TO_PROCEED_RECEIVED:
                        // This releases a sequence waiting after an await-input item.
                        processNextStyleItem();
                        break;
                    default:
                        Log.e(getTag(), "Unimplemented UI Callback Event: " + item.getType());
                        break;
                }

                tag = getTag();
                new StringBuilder().append("Completed UI event ").append(item.getType());
            }
        });

        __debugUISubscribers.put(getClass().getSimpleName() + id, this);
        dumpUISubscribers();
        delegateSubject.onNext(this);
    }

    /**
     * Stops this object, then each ancestor in turn up to the root. stop() leaves _parent in
     * place, which this walk depends on.
     */
    public void switchToActivity(WorkoutActivity newActivity) {
        stop();
        if (_parent != null) {
            _parent.switchToActivity(newActivity);
        }
    }

    @Override
    public double totalDistanceInMeters() {
        return 0;
    }

    /**
     * The subscriber record is removed only when a live subscription is disposed. The delegate is
     * cleared in every case.
     */
    protected void unsubscribeToUIEvents() {
        new StringBuilder().append("Unsubscribe events").append(getClass().getSimpleName()).append(":").append(id);
        if (uiEventSubDisposable != null && !uiEventSubDisposable.isDisposed()) {
            __debugUISubscribers.remove(getClass().getSimpleName() + id);
            uiEventSubDisposable.dispose();
        }
        uiEventSubDisposable = null;
        _currentDelegate = null;
        dumpUISubscribers();
    }

    /**
     * Set by the SWITCH_ACTIVITY and CHANGE_INSTENSITY events, and read by updateIntensity to
     * decide whether to resume the audio queue. It is not reset after use.
     */
    private boolean restartAfterInterruption = false;

    /**
     * Ancestors are updated first, each resuming its own queue if its flag is set, and then this
     * object resumes its queue and, with no child running, its clock.
     */
    void updateIntensity() {
        if (workoutQueue != null) {
            workoutQueue.isLive();
        }


        if (_parent != null) {
            _parent.updateIntensity();
        }

        // Restart our audio queue
        if (restartAfterInterruption) {
            if (currentBlockItem == null) {
                startDate = new Date();
            }
            workoutQueue.resume();
        }
    }

    /**
     * Folds the running interval into the accumulator without any extra time.
     */
    protected double updateWallClockTime() {
        return updateWallClockTime(0);
    }

    /**
     * Adds the seconds since startDate (0 when stopped) plus extra to the accumulator and restarts
     * the clock at now. For example, 30 s accumulated, startDate 10 s ago and extra 5 gives 45.
     * Callers that want the clock stopped null startDate afterwards.
     */
    protected double updateWallClockTime(double extra) {
        double elapsed = 0;
        if (startDate != null) {
            elapsed = ((double) new Date().getTime() - startDate.getTime()) / 1000.0;
        }

        _wallClockTime += elapsed + extra;

        startDate = new Date();
        return _wallClockTime;
    }

    public RestInterval restInterval = null;

    /**
     * Display state of the current media, set by startVideo and pauseVideo.
     */
    enum DisplayState {
        STOPPED, PLAYING, PAUSED
    }

}
