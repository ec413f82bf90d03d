/*
 * Plays audio items one at a time on a single MediaPlaybackEngine. Each item is a media clip or a
 * meme, followed by an optional silent wait. Callers queue items through queueMedia or queueMeme:
 * an item goes straight to the engine through a PublishSubject when the engine is running and
 * idle, and otherwise it waits in processingList. When an item finishes, playbackComplete takes
 * the head of that list and queues it again, so the list drains one item per completion. Waits run
 * as a CompletionTask on the background worker; pause can cut one short, and the time left is
 * requeued. Where both locks are held, the interface lock is taken first.
 */
package com.lannorix.jillianmichaels.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.Meme;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself as the engine's delegate, so the engine reports playback back through the
 * callback methods below.
 */
public class AudioQueue implements MediaPlaybackEngine.PlaybackEngineCallbacks {

    private static final String TAG = "AudioQueue";

    /**
     * Held across each queueing, pause, resume, start and stop call and each state notification,
     * so these never interleave.
     */
    private final ReentrantLock publicInterfaceLock = new ReentrantLock();
    /**
     * Guards processingList. Callbacks take it alone; queueing and stop take it inside the
     * interface lock.
     */
    private final ReentrantLock processingListLock = new ReentrantLock();
    /**
     * Emits each state passed to stateChanged; a subscriber receives only states reported after it
     * subscribes.
     */
    public PublishSubject<MediaPlaybackState> playbackStatePublishSubject = PublishSubject.create();
    /**
     * The same listener instance is passed to both requestAudioFocus and abandonAudioFocus, so
     * each release matches its request.
     */
    private final AudioManager.OnAudioFocusChangeListener afChangeListener = audioFocusState -> {
        // Focus changes are not acted on.
    };
    /**
     * Hands items to the engine; its one observer, set up in the initializer, calls
     * engine.playItem for each item.
     */
    private Subject<ProcessingItem> subject;
    private MediaPlaybackEngine engine = null;
    /**
     * Pending items, played from the head and appended at the tail; interrupted waits are put back
     * at the head.
     */
    private ArrayList<ProcessingItem> processingList = new ArrayList<>();

    {
     /* A PublishSubject only directly emits data to an observer after the point in time when they observe.
     Data provided beforehand is not grouped together and emitted in aggregate! */
        engine = new MediaPlaybackEngine();
        engine.setDelegate(this);
        subject = PublishSubject.create();
        // The observer is attached here, before any item can be queued, so no emitted item is
        // lost.
        subject.subscribe(new Observer<ProcessingItem>() {
            Disposable dump;

            public void onComplete() {
            }

            // An error terminates the subject, so isLive turns false, and the queue advances as if
            // an item had finished.
            public void onError(Throwable e) {
                playbackError(e, null);
            }

            public void onNext(ProcessingItem nxt) {
                // When the engine refuses an item, its completed block is still called, so the
                // caller still gets its completion.
                if (!engine.playItem(nxt)) {
                    Log.e(AudioQueue.TAG, "BAD ITEM PLAYBACK!!!!!!!  Trying to salvage/continue");
                    if (nxt.completedBlock != null) {
                        nxt.completedBlock.completed(nxt);
                    }
                }
            }

            public void onSubscribe(Disposable d) {
                // Only the latest subscription handle is kept; an earlier one is disposed.
                if (dump != null) {
                    dump.dispose();
                }
                dump = d;
            }
        });

    }

    public enum MediaPlaybackState {STOPPED, PAUSED, PLAYING}

    private void lockInterface() {
        publicInterfaceLock.lock();
    }

    private void unlockInterface() {
        publicInterfaceLock.unlock();
    }

    public boolean hasItems() {
        // True while audio is sounding or while any item still waits in the list.
        return hasSpeechPlaying() || !processingList.isEmpty();
    }

    public boolean hasSpeechPlaying() {
        return engine.isCurrentMediaPlaying();
    }

    /**
     * Called by a CompletionTask whose sleep was cut short; itm.wait already holds the seconds
     * left.
     */
    public void interruptedItem(ProcessingItem itm) {
        processingListLock.lock();
        {
            if (!isStopped()) {
                // Any item except the engine's current one goes back to the head so it plays next.
                // For the current item, whatever waits on it, such as stop, is woken instead.
                if (itm != engine.getCurrentItem()) {
                    processingList.add(0, itm);
                } else {
                    synchronized (itm) {
                        itm.notify();
                    }
                }
            }
        }
        processingListLock.unlock();
    }

    public boolean isLive() {
        // False once the subject has terminated with an error; after that no item reaches the
        // engine through it.
        return !subject.hasThrowable();
    }

    public boolean isPaused() {
        return engine.isPaused();
    }

    public boolean isPlaying() {
        return engine.isEnginePlaying();
    }

    public boolean isStopped() {
        return engine.isStopped();
    }

    public boolean pause() {
        lockInterface();
        boolean result = engine.pause();
        unlockInterface();
        return result;
    }

    /**
     * Takes the next item from the head of processingList, whichever item finished, and queues it
     * again through the public methods.
     */
    public void playbackComplete(ProcessingItem m) {
        processingListLock.lock();
        ProcessingItem itm = null;
        if (processingList.size() > 0) {
            itm = processingList.get(0);
            processingList.remove(0);
        }
        // The list lock is released first, because queueMedia and queueMeme take the interface
        // lock before the list lock.
        processingListLock.unlock();
        if (itm != null) {
            // An item is replayed as media only if it has media and no task. An interrupted wait
            // carries a task and a null meme, so it becomes a bare wait: 3.0 seconds left of 5
            // becomes queueMeme(null, 3.0, block).
            if (itm.playingMedia != null && itm.completionTask == null) {
                queueMedia(itm.playingMedia, itm.wait, itm.completedBlock);
            } else {
                queueMeme(itm.meme, itm.wait, itm.completedBlock);
            }
        }
    }

    /**
     * Logs what is known about the failure, then advances the queue as a normal completion does.
     * nxt is null when the subject errors.
     */
    public void playbackError(Throwable e, ProcessingItem nxt) {
        Log.e(TAG, "Item error:");
        if (nxt != null) {
            Log.e(TAG, nxt.summary());
            if (nxt.meme != null && nxt.meme.name != null) {
                Log.e(TAG, nxt.meme.name);
            }
        }
        if (e != null) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        playbackComplete(nxt);
    }

    /**
     * Returns false only when the engine is stopped. Otherwise the item is accepted, either played
     * at once or appended to the list.
     */
    public boolean queueMedia(Media media, double wait, CompletedBlock completedBlock) {
        boolean result;
        ProcessingItem qItem = new ProcessingItem(media, wait, completedBlock);
        lockInterface();
        if (engine.isStopped()) {
            result = false;
            Log.w(TAG, "Engine stopped-- aborting");
        } else {
            processingListLock.lock();
            // An item plays directly only when the engine runs with nothing sounding. Otherwise it
            // waits until playbackComplete pulls it.
            if (engine.isEnginePlaying() && !engine.isCurrentMediaPlaying()) {
                subject.onNext(qItem);
            } else {
                processingList.add(qItem);
            }
            processingListLock.unlock();
            result = true;
        }

        unlockInterface();
        return result;
    }

    /**
     * Same rules as queueMedia. A null meme yields an item that holds only its wait.
     */
    public boolean queueMeme(Meme meme, double wait, CompletedBlock completedBlock) {
        boolean result;
        ProcessingItem qItem = new ProcessingItem(meme, wait, completedBlock);
        lockInterface();
        if (engine.isStopped()) {
            result = false;
            Log.w(TAG, "Engine stopped-- aborting");
        } else {
            processingListLock.lock();
            if (engine.isEnginePlaying() && !engine.isCurrentMediaPlaying()) {
                subject.onNext(qItem);
            } else {
                processingList.add(qItem);
            }
            processingListLock.unlock();
            result = true;
        }
        unlockInterface();
        return result;
    }

    public boolean resume() {
        lockInterface();
        boolean result = engine.resume();
        unlockInterface();
        return result;
    }

    public void start() {
        lockInterface();
        engine.start();
        publicInterfaceLock.unlock();
    }

    public void stateChanged(MediaPlaybackState state) {
        // Serialized with the public interface lock
        lockInterface();
        playbackStatePublishSubject.onNext(state);
        unlockInterface();
    }

    /**
     * Stops the engine and settles the current item's completed block. It then empties the list,
     * calling the block of each remaining item that has one.
     */
    public void stop() {
        lockInterface();
        ProcessingItem currentItem = engine.getCurrentItem();
        // Read before engine.stop, so the check below sees the state at the moment stop was
        // called.
        boolean wasPaused = engine.isPaused();
        engine.stop();
        if (currentItem != null) {
            // The task is read before currentItem.stop(). That value, and whether a paused wait
            // remains, decides whether the completed block is called here or left to the background task.
            CompletionTask task = currentItem.completionTask;
            currentItem.stop();

            if (task == null || (wasPaused && currentItem.wait > 0)) {
                // Items queued without a completed block (run/walk introductions) have none to call.
                if (currentItem.completedBlock != null)
                    currentItem.completedBlock.completed(currentItem);
            } else {
                // Otherwise the background task's main-thread block is expected to call the
                // completion; this waits up to one second for its notify before draining the list.
                synchronized (currentItem) {
                    try {
                        currentItem.wait(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "interrupted processing stop");
                    }
                }
            }

        }
        processingListLock.lock();
        {

            Iterator<ProcessingItem> iter = processingList.iterator();
            while (iter.hasNext()) {
                ProcessingItem itm = iter.next();
                // Each item is removed before its block runs.
                iter.remove();
                if (itm.completedBlock != null) {
                    itm.completedBlock.completed(itm);
                }
            }
        }
        processingListLock.unlock();
        unlockInterface();
    }

    public void suspend() {
        engine.suspend();
    }

    /**
     * Called when an item finishes, fails or is flushed by stop; this class never reads the
     * returned boolean.
     */
    public interface CompletedBlock {
        boolean completed(ProcessingItem item);
    }

    /**
     * An inner class, so each item can reach the queue's engine, focus listener and
     * playbackComplete. It holds a clip or a meme, the seconds to wait afterwards, and its player
     * and task while it is active.
     */
    public class ProcessingItem {
        double wait;

        CompletedBlock completedBlock;

        Meme meme;
        Media playingMedia;
        MediaPlayer player;
        AudioManager audioManager;
        CompletionTask completionTask;

        int suspendMillis;
        boolean isSuspended;

        /**
         * The audio manager comes from the media's application context; with null media it stays
         * null.
         */
        private ProcessingItem(Media media, double wait, CompletedBlock cb) {
            this.playingMedia = media;
            this.wait = wait;
            this.completedBlock = cb;
            if(media != null){
                this.audioManager = (AudioManager)media.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }
        }

        private ProcessingItem(Meme meme, double wait, CompletedBlock cb) {
            this.meme = meme;
            this.wait = wait;
            this.completedBlock = cb;
            if(meme != null){
                this.audioManager = (AudioManager)meme.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }
        }

        /**
         * Releases focus first. A sounding player is paused. A pure wait (no meme, positive wait)
         * is paused by interrupting the background worker, which ends the task's sleep and
         * requeues the time left.
         */
        void pause() {
            releaseAudioFocus();
            try {
                if (player != null && player.isPlaying()) {
                    player.pause();
                } else if (meme == null && this.wait > 0) {
                    if (BackgroundWorkerThread.getBackgroundWorker().isInterrupted()) {
                        Log.e(TAG, "Double background interrupt");
                    }
                    BackgroundWorkerThread.getBackgroundWorker().interrupt();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Player not initialized" + e.getMessage());
                if (meme == null && this.wait > 0) {
                    if (BackgroundWorkerThread.getBackgroundWorker().isInterrupted()) {
                        Log.e(TAG, "Double background interrupt");
                    } else {
                        BackgroundWorkerThread.getBackgroundWorker().interrupt();
                    }
                }
            }
        }

        /**
         * Returns -1 when no manager is held, and otherwise AudioManager's result.
         */
        int releaseAudioFocus() {
            int result = -1;
            if(this.audioManager != null) {
                result = audioManager.abandonAudioFocus(afChangeListener);
                // Once released, focus can be requested again by an item that holds
                // playingMedia or a meme, which gets a new manager.
                audioManager = null;
            }
            return result;
        }

        int requestAudioFocus() {
            int result = -1;
            // Gets a manager again after a release, trying the media first and then the meme.
            if(this.audioManager == null && playingMedia != null){
                this.audioManager = (AudioManager)playingMedia.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            } else if(this.audioManager == null && meme != null){
                this.audioManager = (AudioManager)meme.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }
            if(this.audioManager != null){
                // Requests transient focus on the notification stream, so other audio may duck
                // rather than stop.
                result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            return result;
        }

        /**
         * Chooses a path from the item's state: a paused player, a suspended item, a pending wait,
         * or nothing left. In the last case the queue advances.
         */
        boolean resume() {
            boolean result = true;
            if (player != null && !player.isPlaying()) {
                try {
                    // Without granted focus the player stays paused and false is returned.
                    if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        player.start();
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Resume processing item, start player failed" + e.getMessage());
                    playbackComplete(this);
                    result = false;
                }
            } else if (isSuspended) {
                // The engine's current item is cleared before this item is replayed. It stays
                // suspended if playItem fails.
                engine.setCurrentItem(null);
                result = engine.playItem(this);
                isSuspended = !result;
            } else if (completionTask != null) {
                // Reposts the task, which sleeps for the remaining itm.wait.
                BackgroundWorkerThread.getBackgroundWorker().postTask(BackgroundWorkerThread.BackgroundTaskType.STYLE_PROCESSING, completionTask);
            } else {
                playbackComplete(null);
            }
            return result;
        }

        /**
         * Runs when the sound part is over: shuts down the player and posts a CompletionTask to
         * time the trailing wait.
         */
        void runCompletion() {
            meme = null; // the item is over; only its wait remains
            shutDownPlayer();

            completionTask = new CompletionTask();
            completionTask.itm = this;
            completionTask.sleepStartDate = new Date();
            BackgroundWorkerThread.getBackgroundWorker().postTask(BackgroundWorkerThread.BackgroundTaskType.STYLE_PROCESSING, completionTask);
        }

        /**
         * A player in the wrong state throws IllegalStateException, which is logged; the reference
         * is dropped either way.
         */
        void shutDownPlayer() {
            releaseAudioFocus();
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Player stop threw exception: " + e.getMessage());
                }
                player = null;
            }
        }

        void stop() {
            shutDownPlayer();
            if (completionTask != null) {
                // Clears the background worker's tasks when this item has a wait in progress.
                BackgroundWorkerThread.getBackgroundWorker().clearTasks();
            }
        }

        /**
         * A meme named Squats with a wait of 2.5 gives "Squats wait 2.5 sec". The decimal
         * separator follows the default locale.
         */
        String summary() {
            StringBuilder sb = new StringBuilder();
            if (meme != null) {
                sb.append((meme.name != null) ? meme.name + " " : "BLANK MEME ");
            }
            if (wait > 0) {
                sb.append((String.format(Locale.getDefault(), "wait %.1f sec", wait)));
            }
            return sb.toString();
        }

        /**
         * Frees the player but keeps its position in suspendMillis, which is 0 if there was no
         * player or it threw.
         */
        void suspend() {
            isSuspended = true;
            suspendMillis = 0;
            if (player != null) {
                try {
                    player.pause();
                    suspendMillis = player.getCurrentPosition();
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                } catch (IllegalStateException e) {
                    suspendMillis = 0;
                }
                player = null;
            }
        }
    }

    /**
     * Times an item's trailing wait on the background worker, reports completion on the main
     * thread, then advances the queue.
     */
    private class CompletionTask implements Runnable {
        ProcessingItem itm;

        private Date sleepStartDate;

        public void run() {
            if (itm != null) {
                if (!engine.isStopped()) {
                    // Converts seconds to milliseconds, truncating: a wait of 2.5 gives 2500.
                    long sleepMs = (long) (itm.wait * 1000);
                    if (sleepMs < 0) {
                        Log.e(TAG, "WTF?");
                    }
                    if (sleepMs > 0) {
                        try {
                            sleepStartDate = new Date();
                            Thread.sleep(sleepMs);
                            // A finished sleep leaves no wait, so a later requeue does not repeat
                            // it.
                            itm.wait = 0;
                        } catch (InterruptedException e) {
                            // A 5000 ms wait interrupted after 2000 ms leaves itm.wait at 3.0,
                            // which goes to interruptedItem. The return skips both the completed
                            // block and playbackComplete.
                            long millisecondsSinceStart = System.currentTimeMillis() - sleepStartDate.getTime();
                            itm.wait = (sleepMs - millisecondsSinceStart) / 1000.0;
                            // Requeue the remaining wait
                            if (itm.wait > 0 ) {
                                interruptedItem(itm);
                                return;
                            }
                            if (itm.wait < 0 ) {
                                // Overslept; nothing to requeue
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Unknown exception: " + e.getMessage());
                            // Any other failure ends the task without completing the item.
                            return;
                        }
                    } else if (sleepMs < 0) {
                        Log.e(TAG, "Got sleep milliseconds less then Zero?!?!");
                    }
                } else {
                    // Engine stopped: skip the wait
                }

                if (itm.completedBlock != null) {
                    // The completed block runs on the main looper. The notify after it wakes stop
                    // if stop is waiting on this item.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            itm.completedBlock.completed(itm);
                            synchronized (itm) {
                                itm.notify();
                            }
                        }
                    });
                }
            } else {
                Log.e(TAG, "What am I doing with a null item????");
            }
            // Advances the queue whether or not a block ran.
            playbackComplete(itm);
        }
    }
}
