/*
 * Android bound service that holds the current workout template and its audio queue; a client
 * binds, receives the EngineBinder from onBind, and reaches the queue or the service itself
 * through that binder.
 */
package com.lannorix.jillianmichaels.engine.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.model.WorkoutTemplate;

public class AudioEngineService extends Service {

    /* Variables */
    private Binder serviceBinder = new EngineBinder();
    private WorkoutTemplate currentWorkout;
    private AudioQueue workoutQueue;

    /* Getters and setters */
    public AudioQueue getWorkoutQueue() {
        return workoutQueue;
    }

    public WorkoutTemplate getWorkoutTemplate() {
        return currentWorkout;
    }

    /* Binder Calls */
    @Nullable
    @Override
    public Binder onBind(Intent intent) {
        return serviceBinder;
    }

    /* Class Methods */
    public class EngineBinder extends Binder {


        public AudioQueue getWorkoutAudioQueue(){
            return workoutQueue;
        }

        public AudioEngineService getService(){
            // Returns the enclosing service instance, so a bound client can call
            // setWorkoutTemplate and the getters directly.
            return AudioEngineService.this;
        }

        /**
         * Determines if the queue is still usable.
         * @return true when the workout queue exists and is live
         */
        @Override
        public boolean isBinderAlive() {
            // Overrides the Binder liveness check to report on the workout queue: false when the
            // queue is null or not live.
            return workoutQueue != null && workoutQueue.isLive();
        }
    }


    public void setWorkoutTemplate(WorkoutTemplate newWorkout){
        currentWorkout = newWorkout;
    }
}
