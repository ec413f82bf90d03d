package com.lannorix.jillianmichaels.model;

/**
 * Unit driven by a stylesheet sequence, covering lifecycle, progress queries and control
 * handshakes.
 */
interface StyleObject {

    boolean finished();
    boolean playMeme();
    // Any interruptible stream will pass this message to its
    // current unit(s) of dispatch.  This allows pauses, waits, etc
    // to trigger other events.
    void pause();
    void resume();
    void logWorkoutPauseSnapShot();

    double progressRatio();
    double currentDistanceInMeters();
    double totalDistanceInMeters();
    double projectedTotalTime();
    double currentExerciseTime();
    double totalExerciseTime();
    double totalTimeIncludingStylesheet();

    // Dispatch Control Handshakes.
    boolean start();
    boolean runChild();
    boolean childDone();
    boolean blockStart();
    boolean stop();
    boolean memeDone();

    public void setupWithParent(StyleSheetObject parent);
    public String getStyleName();
    public String getTag();
}
