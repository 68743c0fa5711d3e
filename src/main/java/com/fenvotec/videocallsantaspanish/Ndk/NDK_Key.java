/*
 * Every call returns the same fixed string, and no state is kept, so any instance gives the same
 * answer.
 */
package com.fenvotec.videocallsantaspanish.Ndk;

/**
 * Stand-in for the app's native library, which holds the Cognito identity pool id and isn't
 * here: it gives the zeroed placeholder pool id the app already shows in plain text.
 */
public class NDK_Key {

    public String getS3ObjectKey() {
        return "us-west-2:00000000-0000-0000-0000-000000000000";
    }
}
