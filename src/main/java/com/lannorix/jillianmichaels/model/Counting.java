/*
 * Runs the rep counter for one exercise set and plays random encouragement audio along the way.
 * Each rep is split into three cadence phases. Each phase end is waited for by queuing a timed
 * empty meme on the parent's workoutQueue, and the deadlines are measured from countStartTime.
 * After the third phase, countDone advances the count and publishes it to the subjects. It then
 * goes on to the next rep, a unilateral side change or the finish. setParent must run before
 * start, because cadence and the side flags are read from the parent. A separate Timer schedules
 * encouragement clips.
 */
package com.lannorix.jillianmichaels.model;

import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class Counting {
    private static final String TAG = Counting.class.getSimpleName();
    private Object waitLock = new Object();

    /**
     * Every use checks both the reference and get(); once the parent is gone, methods return
     * false, 0 or 1.0 instead of acting.
     */
    protected WeakReference<ExecutionSet> _parent;

    /**
     * Reps counted for the current side; unilateralTransitionDone and clearWorkoutData reset it to
     * 0.
     */
    protected long count;
    /**
     * Start of the current running stretch, null while paused; time() adds the time since it to
     * _timeOffsetMillis.
     */
    protected Date startingTime;
    /**
     * Anchor of the current rep; all three phase deadlines are offsets from it, so delays from the
     * queue do not add up across phases.
     */
    protected Date countStartTime;
    /**
     * Running milliseconds collected from stretches ended by pause().
     */
    protected long _timeOffsetMillis;
    private long countDownTime = 0;
    /**
     * Supplies time1, time2 and time3 in seconds; every use scales them by the parent's
     * adjustedCadenceRatio.
     */
    private Cadence cadence;

    /**
     * repCountingSubject and progressSubject emit after each countDone, timeCountingSubject emits
     * each phase length, and countingDone completes all four.
     */
    public PublishSubject<Long> repCountingSubject   = PublishSubject.create();
    public PublishSubject<Double> timeCountingSubject = PublishSubject.create();
    public PublishSubject<Double> elevationCountingSubject = PublishSubject.create();
    public PublishSubject<Double> progressSubject = PublishSubject.create();

    protected boolean unilateral;
    protected boolean alternating;
    /**
     * For alternating exercises a rep is counted only on every other cycle; countingStart sets
     * this to true so the first cycle counts. For unilateral ones it marks that the second side is
     * under way.
     */
    protected boolean firstSideFinished;

    // region Encouragement fields
    private Timer encouragementScheduleTimer = null;
    private Media encouragementClip;
    /**
     * Static, so it is shared by every instance: ids of clips already handled are added in
     * encouragementDone and excluded from later picks, and nothing here clears it.
     */
    private static ArrayList<Integer> encouragementLoggedAudios = new ArrayList<>();
    // endregion

//    region Functions
    @Deprecated
    boolean clear() { return true; }
    boolean saveToCache() { return true; }
    /**
     * Resets the count and the side flag the same way countingStart does.
     */
    void clearWorkoutData() {
        count = 0;
        firstSideFinished = alternating;
    }

    /**
     * Runs on the Timer thread and queues the clip with no delay; when it finishes,
     * encouragementDone records it and may schedule another.
     */
    private boolean fireEncouragement() {
        if(encouragementClip != null && _parent != null) {
            ExecutionSet es = _parent.get();
            if (es != null && es.workoutQueue != null) {
                es.workoutQueue.queueMedia(encouragementClip, 0, success -> { encouragementDone(); return true; });
            }
        }
        return false;
    }

    /**
     * Returns a random wait only if the clip still ends before the last 3 seconds, otherwise -1.
     * Example: 30 s remaining, clip 4.2 s (ceil 5) leaves 22 s, so a wait of 10 is returned and a
     * wait of 25 gives -1. encouragementClip must be non-null.
     */
    protected int getTimeToScheduleEncouragementinSecs() {
        int timeInSecs = -1;
        double totalEncouragementTimeInSecs = Math.ceil(encouragementClip.duration);
        double timeRemaining = getTimeRemaining();
        timeRemaining -= 3.0; // Don't schedule media if last 3 seconds of the count.

        int randomWaitTimeBeforePlay = getEncWaitTimeBeforeNextPlay();
        if(randomWaitTimeBeforePlay < (int)(timeRemaining - totalEncouragementTimeInSecs)) {
            timeInSecs = randomWaitTimeBeforePlay;
        }

        return timeInSecs;
    }

    /**
     * Another clip is only scheduled while more than 10 seconds of the set remain.
     */
    protected boolean canScheduleNextEncouragement() {
        return this.getTimeRemaining() > 10.0;
    }

    /**
     * Uniform in [0, ENC_WAIT_TIME_BEFORE_NEXT_PLAY); Random.nextInt throws if that bound is not
     * positive.
     */
    protected int getEncWaitTimeBeforeNextPlay() {
        int waitTime = BuildConfig.ENC_WAIT_TIME_BEFORE_NEXT_PLAY;
        Random random = new Random();
        return random.nextInt(waitTime);
    }

    /**
     * Picks a clip only when none is held. The pool is the resident, not-yet-logged audio of one
     * random encouragement meme for the adjusted intensity, plus that of every coaching meme. The
     * HashSet drops duplicates, and an empty pool leaves the clip null.
     */
    private Media setEncouragementClip() {
        if(_parent != null && _parent.get() != null) {
            ExecutionSet es = _parent.get();

            if(encouragementClip == null) {
                HashSet<Media> possibleAudios = new HashSet<>();

                long adjIntensity = es.execution.adjustedIntensity();
                Encouragement encouragement = es.execution.chosenExercise().getEncouragementForIntensity((int)adjIntensity);
                if (encouragement != null) {
                    Meme encouragementMeme = encouragement.getRandomEncouragementMeme();
                    if (encouragementMeme != null) {
                        List<Media> media = encouragementMeme.getAllAudioMedia();
                        if (media != null && media.size() > 0) {
                            for (Media m : media) {
                                if (m.isResident() && !encouragementLoggedAudios.contains(m.id)) {
                                    possibleAudios.add(m);
                                } else {
                                    new StringBuilder().append("For EncouragementLoggedAudios, Media with id: ").append(m.id).append(" failed to add.");
                                    new StringBuilder().append("For EncouragementLoggedAudios, Is Media Resident: ").append(m.isResident());
                                    new StringBuilder().append("For EncouragementLoggedAudios, Is media already played: ").append(encouragementLoggedAudios.contains(m.id));
                                }
                            }
                        }
                    }
                }
                List<Meme> allCoachingMemes = es.execution.chosenExercise().getAllCoachingMemes();
                if(allCoachingMemes != null) {

                    for(Meme meme : allCoachingMemes) {
                        if(meme != null) {
                            List<Media> media = meme.getAllAudioMedia();
                            if (media != null && media.size() > 0) {
                                for (Media m : media) {
                                    if (m.isResident() && !encouragementLoggedAudios.contains(m.id)) {
                                        possibleAudios.add(m);
                                    } else {
                                        new StringBuilder().append("For EncouragementLoggedAudios, Media with id: ").append(m.id).append(" failed to add.");
                                        new StringBuilder().append("For EncouragementLoggedAudios, Is Media Resident: ").append(m.isResident());
                                        new StringBuilder().append("For EncouragementLoggedAudios, Is media already played: ").append(encouragementLoggedAudios.contains(m.id));
                                    }
                                }
                            }
                        }
                    }
                }

                if (possibleAudios.size() > 0) {
                    ArrayList<Media> media =  new ArrayList<>(possibleAudios);

                    // nextInt can be negative, but the remainder's magnitude is below size, so abs
                    // gives a valid index: -7 % 3 = -1, giving 1.
                    encouragementClip = media.get(Math.abs(DBSearchUtils.rand.nextInt() % media.size()));
                }
                else {
                    encouragementClip = null;
                }
            }
        }
        return encouragementClip;
    }

    /**
     * Base implementations report no distance or elevation.
     */
    double currentDistanceInMeters() { return 0; }
    double currentElevationInMeters() { return 0; }

    void dispose() {
        countingDone();
    }

    /**
     * Seconds until countStartTime plus interval. Example: interval 1.5 with the rep begun 400 ms
     * ago gives 1.1; once the deadline has passed the result is negative, and callers clamp it to
     * 0.
     */
    double fudgedWaitPeriodForRealTimeInterval(double interval) {
        long millisecondsTilItFires = Math.round(1000 * interval)+countStartTime.getTime()-System.currentTimeMillis();
        return (double)(millisecondsTilItFires)/1000.0;
    }

    long getCount() {
        return count;
    }
    /**
     * Returns true only when a timer was set. A wait of 0 or -1 schedules nothing, and any earlier
     * timer is cancelled first so at most one is pending.
     */
    protected boolean scheduleEncouragement() {
        setEncouragementClip();
        int scheduleTime = -1;
        if (encouragementClip != null ) {
            scheduleTime = getTimeToScheduleEncouragementinSecs();
            if(scheduleTime > 0) {
                if (encouragementScheduleTimer != null) encouragementScheduleTimer.cancel();
                encouragementScheduleTimer = new Timer();
                encouragementScheduleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fireEncouragement();
                    }
                }, scheduleTime*1000);
                return true;
            }
        }

        return false;
    }
    /**
     * Called when a clip finishes and also from pause and countingDone. It logs the clip, stops
     * the timer and, with more than 10 s left, tries to schedule a fresh clip.
     */
    private void encouragementDone() {
        if(encouragementClip != null) {
            encouragementLoggedAudios.add(encouragementClip.id);
        }
        new StringBuilder().append("EncouragementLoggedAudios are: ").append(encouragementLoggedAudios);
        haltEncouragement();

        if(canScheduleNextEncouragement()) {
            if(!scheduleEncouragement())
                encouragementClip = null;
        }
    }
    /**
     * Clearing the clip makes the next setEncouragementClip choose anew.
     */
    protected void haltEncouragement() {
        encouragementClip = null;
        if(encouragementScheduleTimer != null) {
            encouragementScheduleTimer.cancel();
            encouragementScheduleTimer.purge();
            encouragementScheduleTimer = null;
        }
    }
    double getProgress() { return progress(); }
    double getTime() { return time(); }
    /**
     * Runs after the third phase. With magnitude 10: at count 9 the next rep starts (1). At count
     * 10 a unilateral, non-alternating exercise whose first side is unfinished changes side (2);
     * otherwise counting ends (3). An alternating exercise at count 10 still gets one more cycle
     * while firstSideFinished is false.
     */
    boolean countDone() {
        if (_parent != null) {
            //noinspection ConstantConditions
            ExecutionSet execution = _parent.get();
            if (execution != null) {

                MemeObject countMeme = null;

                int nextMeme;

                if (alternating && !firstSideFinished) {
                    firstSideFinished = true;
                } else  {
                    count++;
                    if (alternating) firstSideFinished = false;
                }

                countMeme = Count.getCountForValue(count, "count");

                if (count < execution.getMagnitude() || (alternating && count == execution.getMagnitude() && !firstSideFinished)) {
                    // The anchor is only reset when another rep follows, so the next phase
                    // deadlines are measured from now.
                    countStartTime = new Date();
                    nextMeme = 1;
                }
                else if (unilateral && !alternating && !firstSideFinished) nextMeme = 2;
                else nextMeme = 3;

                repCountingSubject.onNext(this.count);
                progressSubject.onNext(this.progress());

                // Handle next content
                if (countMeme != null) {
                    // The next step waits until the count meme has played; nextMeme is assigned
                    // once, so the lambda can capture it.
                    execution.workoutQueue.queueMeme(countMeme.getRandomMeme(), 0.0, success -> {
                        switch (nextMeme) {
                            case 1:
                                countStart();
                                break;
                            case 2:
                                unilateralTransitionStart();
                                break;
                            case 3:
                                countingDone();
                                break;
                            default:
                                Log.e(TAG, "Error figuring out count callback?");
                                return false;
                        }
                        return true;
                    });

                }
                else { // countMeme was nil
                    // With no count meme, the next step runs at once.
                    String.format("Error: could not find Count meme for value %d", count);
                    switch (nextMeme) {
                        case 1:
                            countStart();
                            break;
                        case 2:
                            unilateralTransitionStart();
                            break;
                        case 3:
                            countingDone();
                            break;
                        default:
                            Log.e(TAG, "Error figuring out count callback?");
                            return false;
                    }
                }
                return true;
            }
        }

        return false;
    }
    /**
     * Sets the side flag and encouragement before the first rep, since countDone and the timer
     * depend on them.
     */
    boolean countingStart() {
        firstSideFinished = alternating;
        scheduleEncouragement();
        return countStart();
    }
    /**
     * Keeps an anchor already set by countDone, resume or unilateralTransitionDone and sets one
     * only on the very first rep.
     */
    boolean countStart() {
        if(countStartTime == null) {
            countStartTime = new Date();
        }
        return time1Start();
    }
    /**
     * Completes the subjects before encouragementDone; after onComplete a PublishSubject ignores
     * further onNext calls.
     */
    protected boolean countingDone() {

        repCountingSubject.onComplete();
        timeCountingSubject.onComplete();
        elevationCountingSubject.onComplete();
        progressSubject.onComplete();

        encouragementDone();
        return true;
    }
    /**
     * Rewinds the completed set's time to 0 and restarts counting; count itself is left as it was.
     */
    boolean restoreState() {
        if (_parent != null ) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                execution.completedSet.resetToTime(0.0);

                return countingStart();
            }
        }
        return false;
    }
    /**
     * Adds the running stretch to the offset, for example 12 s gives +12000 ms, and stops the
     * current clip.
     */
    void pause() {
        if (startingTime != null) {
            Date endTime = new Date();
            long diff = endTime.getTime() - startingTime.getTime();
            startingTime = null;
            _timeOffsetMillis += diff;
        }

        encouragementDone();
    }
    /**
     * Starts a new running stretch and re-anchors countStartTime, so the interrupted rep's phases
     * are timed again from now.
     */
    void resume() {
        this.getTime();
        if(startingTime == null) {
            startingTime = new Date();
        }

        scheduleEncouragement();
        countStartTime = new Date();
        this.getTime();
    }
    /**
     * Fraction of reps done, for example 3 of 12 gives 0.25; without a parent it reports 1.0.
     */
    double progress() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                return (double) count / execution.getMagnitude();
            }
        }
        return 1.0;
    }

    /**
     * Remaining share of the magnitude times the parent's totalExerciseTime; 0 without a parent.
     */
    double getTimeRemaining() {
        double timeRemaining = 0;
        double progressRemaining = 0.0;
        if (_parent != null) {
            ExecutionSet execution = _parent.get();
            if (execution != null) {
                progressRemaining = (execution.getMagnitude() - count) / execution.getMagnitude();
                timeRemaining = progressRemaining * execution.totalExerciseTime();
            }
        }
        return timeRemaining;
    }
    boolean sendCountMessage() { return true; }
    /**
     * Also resets count and copies the unilateral and alternating flags and the cadence, which the
     * counting methods read later.
     */
    void setParent(ExecutionSet _parent) {
        this._parent = new WeakReference<>(_parent);
        countDownTime = Math.round(_parent.getMagnitude());
        count = 0;

        this.unilateral = _parent.execution.chosenExercise().unilateral;
        this.alternating = _parent.execution.chosenExercise().alternating;
        this.cadence = _parent.cadence();
    }
    /**
     * Inverse of progress(), rounded: 0.5 of a magnitude of 12 sets count to 6.
     */
    void setProgress(double progress) {
        if (_parent != null) {
            ExecutionSet execution = _parent.get();
            if (execution != null) {
                count = Math.round(progress * execution.getMagnitude());
            }
        }
    }
    /**
     * Only returns the parent's total exercise time; it changes no state.
     */
    double setTime() {
        if (_parent != null) {
            ExecutionSet execution = _parent.get();
            if (execution != null) {
                return execution.totalExerciseTime();
            }
        }
        return 0.0;
    }
    boolean start() {
        startingTime = new Date();
        return countingStart();
    }
    /**
     * Running seconds so far, starting the clock if it is not running. Example: 12000 ms offset
     * plus 3 s since resume gives 15.0.
     */
    double time() {
        if (_parent != null ) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                if (startingTime == null) {
                    startingTime = new Date();
                }
                long dateDiff = System.currentTimeMillis() - startingTime.getTime();
                double time = (dateDiff + _timeOffsetMillis) / 1000.0;

                new StringBuilder().append("Calculate time offset millis:").append(_timeOffsetMillis).append(" date diff:").append(System.currentTimeMillis() - startingTime.getTime()).append(" time:").append(time);

                return time;
            }
        }
        return 0;
    }
    /**
     * Publishes the scaled phase-1 length, then moves on to phase 2.
     */
    boolean time1Done() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();

            if (execution != null) {
                this.timeCountingSubject.onNext(cadence.time1 * execution.adjustedCadenceRatio());
                return this.time2Start();
            }
        }
        return false;
    }
    /**
     * Queues an empty meme whose delay ends phase 1. If that deadline has already passed, phase 1
     * finishes synchronously instead.
     */
    boolean time1Start() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                double interval = Math.max(fudgedWaitPeriodForRealTimeInterval(cadence.time1 * execution.adjustedCadenceRatio()), 0.0);

                if (interval > 0.0) {
                    if (execution.workoutQueue.isStopped()) Log.e(TAG, "Queue stopped meme???");

                    execution.workoutQueue.queueMeme(null, interval, success -> time1Done());
                    return true;
                }

                return this.time1Done();
            }
        }
        return false;
    }
    boolean time2Done() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                this.timeCountingSubject.onNext(cadence.time2 * execution.adjustedCadenceRatio());
                return this.time3Start();
            }
        }
        return false;
    }
    boolean time2Start() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                // Deadlines add up: with time1 1, time2 0.5, time3 1.5 and ratio 2, phases end 2,
                // 3 and 6 s after countStartTime.
                double interval = Math.max(fudgedWaitPeriodForRealTimeInterval((cadence.time1+cadence.time2) * execution.adjustedCadenceRatio()), 0.0);

                if (interval > 0.0) {
                    if (execution.workoutQueue.isStopped()) Log.e(TAG, "Queue stopped meme???");

                    execution.workoutQueue.queueMeme(null, interval, success -> time2Done());
                    return true;
                }

                return this.time2Done();
            }
        }
        return false;
    }
    boolean time3Done() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                this.timeCountingSubject.onNext(cadence.time3 * execution.adjustedCadenceRatio());
                return this.countDone();
            }
        }
        return false;
    }
    boolean time3Start() {
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {
                double interval = Math.max(fudgedWaitPeriodForRealTimeInterval((cadence.time1+cadence.time2+cadence.time3) * execution.adjustedCadenceRatio()), 0.0);

                if (interval > 0.0) {
                    if (execution.workoutQueue.isStopped()) Log.e(TAG, "Queue stopped meme???");

                    execution.workoutQueue.queueMeme(null, interval, success -> time3Done());
                    return true;
                }

                return this.time3Done();
            }
        }
        return false;
    }
    /**
     * Marks the first side done, so the next time the magnitude is reached countDone finishes
     * instead of changing side again. The transition meme is queued with 3.0 as its delay
     * argument.
     */
    boolean unilateralTransitionStart() {
        firstSideFinished = true;
        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {

                Meme transitionMeme = MemeGenerator.getInstance().generateMeme("transition_set_media", execution);
                if (!execution.has_image_only()) {
                // for videos we want to await until the full rep is completed
                // before swapping instances.
                    execution.finishVideoRepAndWait();
                }

                execution.workoutQueue.queueMeme(transitionMeme, 3.0, success -> unilateralTransitionDone());
                return true;
            }
        }
        return false;
    }
    /**
     * Starts the second side from count 0 with a fresh anchor, then plays the pre-execution meme
     * before the reps resume.
     */
    boolean unilateralTransitionDone() {
        this.count = 0;
        countStartTime = new Date();

        if (_parent != null) {

            ExecutionSet execution = _parent.get();
            if (execution != null) {

                Meme transitionMeme = MemeGenerator.getInstance().generateMeme("execution_pre_media", execution);

                execution.has_image_only();
                // Hold exercises wait for the video rep to finish before the pre-execution meme is
                // queued.
                if (execution.uses_hold()) {
                    execution.finishVideoRepAndWait();
                }

                execution.workoutQueue.queueMeme(transitionMeme, 0.0, success -> countStart());
                return true;

            }
        }
        return false;
    }
//    endregion
}
