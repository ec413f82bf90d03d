package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;

/**
 * Interface that describes various call-backs from the end-user
 * UI, to allow the core of our workout logic to figure out what happens next.
 * This is intended to be implemented by the activity layer which holds the UI for
 * workout steering
 */
public interface WorkoutTemplateDisplayActivity {

  /**
   * These are callbacks from user input; the workout logic, not the UI, decides what runs next.
   */
  public void workoutPlayButtonClicked();

  /**
   * The input from the user is to jump to a given Activity.
   * The Activity passed in should be what the system runs next.
   */
  public void skipToActivity(WorkoutActivity activity);
  /**
   * End and exit are separate callbacks, so an implementer has to handle each one.
   */
  public void endWorkout();
  public void exitWorkout();

  /**
   * Returns the current workout template
   */
  public WorkoutTemplate getCurrentWorkoutTemplate();

  void increaseIntensity();
  void decreaseIntensity();

	/**
	 * Get the audio Queue
	 */
	public AudioQueue getAudioQueue();
}
