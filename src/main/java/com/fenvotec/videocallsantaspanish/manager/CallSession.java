/*
 * One eagerly built instance holds the recording flag. The flag starts false and changes only
 * through setRecording.
 */
package com.fenvotec.videocallsantaspanish.manager;

/**
 * Whether the current call is recorded.
 */
public final class CallSession {

    private static final CallSession instance = new CallSession();

    private boolean recording;

    public static CallSession getInstance() {
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
