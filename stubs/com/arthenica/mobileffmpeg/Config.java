// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg), the library that runs FFmpeg
// inside the app. Only the members the app calls: the return code of success and the log callback.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;

    static volatile LogCallback logCallback;

    /** Every line FFmpeg prints from now on goes to this callback. */
    public static void enableLogCallback(LogCallback newLogCallback) {
        logCallback = newLogCallback;
    }
}
