package com.fenvotec.videocallsantaspanish.Ndk;

/**
 * The Cognito identity pool id of the AWS stand-ins. The original kept it in a native library;
 * this gives the zeroed placeholder pool id the app already shows in plain text.
 */
public class NDK_Key {

    public String getS3ObjectKey() {
        return "us-west-2:00000000-0000-0000-0000-000000000000";
    }
}
