/*
 * Runs background work on one shared HandlerThread. getBackgroundWorker lazily creates and starts
 * the singleton, and postTask queues Runnables on its looper tagged with a task type. clearTasks
 * drops queued work by those tags, and releaseBackgroundWorker quits the thread and clears the
 * static reference so the next call builds a new one.
 */
package com.lannorix.jillianmichaels.utills;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class BackgroundWorkerThread extends HandlerThread {
    private static final String TAG = BackgroundWorkerThread.class.getSimpleName();

    private static BackgroundWorkerThread backgroundWorkerThread;

    public static enum BackgroundTaskType {
        STYLE_PROCESSING, MEDIA_DOWNLOAD_COMPLETE_MARK_IN_DB, DB_CREATION
    }

    private Handler mWorkerHandler;

    private BackgroundWorkerThread(){
        super(TAG);
    }

    public static BackgroundWorkerThread getBackgroundWorker(){
        if(null == backgroundWorkerThread){
            backgroundWorkerThread = new BackgroundWorkerThread();
            // start must come before prepareHandler, since getLooper returns null for a thread
            // that has not started and otherwise waits until the looper exists.
            backgroundWorkerThread.start();
            backgroundWorkerThread.prepareHandler();
        }

        return backgroundWorkerThread;
    }

    private void prepareHandler() {
        mWorkerHandler = new Handler(getLooper(), new Handler.Callback() {
            // Messages posted by postTask carry a Runnable, which Handler runs directly without
            // reaching this callback; only messages without one end up here and are forwarded to
            // the main looper.
            @Override
            public boolean handleMessage(Message msg) {
                Handler uiThreadHandler = new Handler(Looper.getMainLooper());
                uiThreadHandler.sendMessage(msg);
                return true;
            }
        });
    }

    public static void releaseBackgroundWorker(){
        if(backgroundWorkerThread != null && backgroundWorkerThread.isAlive()){
            backgroundWorkerThread.clearTasks();
            backgroundWorkerThread.quit();
        }

        backgroundWorkerThread = null;
    }

    public void clearTasks(){
        mWorkerHandler.removeMessages(BackgroundTaskType.STYLE_PROCESSING.ordinal());
        mWorkerHandler.removeMessages(BackgroundTaskType.MEDIA_DOWNLOAD_COMPLETE_MARK_IN_DB.ordinal());
        mWorkerHandler.removeMessages(BackgroundTaskType.DB_CREATION.ordinal());
    }

    public void postTask(BackgroundTaskType taskType, Runnable workerRunnable){
        Message msg = Message.obtain(mWorkerHandler, workerRunnable);
        // The task type's ordinal becomes the message code, which is what clearTasks matches when
        // removing pending work.
        msg.what = taskType.ordinal();
        msg.sendToTarget();
    }
}
