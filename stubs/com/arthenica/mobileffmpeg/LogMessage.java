// Stand-in for mobile-ffmpeg's LogMessage (com.arthenica.mobileffmpeg): one line of FFmpeg output.
package com.arthenica.mobileffmpeg;

/**
 * Text only; no level or execution id.
 */
public class LogMessage {

    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
