// Stand-in for mobile-ffmpeg's LogCallback (com.arthenica.mobileffmpeg): receives FFmpeg's output.
package com.arthenica.mobileffmpeg;

public interface LogCallback {

    void apply(LogMessage message);
}
