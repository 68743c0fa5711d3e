/*
 * Runs on a worker thread, because FFmpeg.execute blocks until the encoding ends. run and
 * DoubleViewEncodeTask build only the input half of the command. encode appends the shared output
 * half, waits for the watermark copy and runs ffmpeg, then moves to the UI thread to drop the
 * progress and, on success, share. recording and watermark build their paths in getFilesDir from
 * the intent extra and a string resource.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.fenvotec.videocallsantaspanish.R;

/**
 * Single view: encodes the recording alone, with the watermark at the bottom, into the prefixed
 * output file at the chosen size, frame rate and bitrate; then opens the share dialog.
 */
class EncodeTask implements Runnable {

    private final PopupQuality popup;

    EncodeTask(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // -ss seeks the recording to startTime. overlay=(W-w)/2:H-h-16 centres the watermark with
        // 16 pixels below it; for example, a 200-pixel-wide mark on a 1280-pixel frame starts at
        // x=540. 0:a? keeps the recording's audio when it has any.
        encode(popup, new String[]{"-y", "-ss", popup.startTime, "-i", recording(popup), "-i", watermark(popup),
                "-filter_complex", "[0:v:0][1:v]overlay=(W-w)/2:H-h-16[out]", "-map", "[out]", "-map", "0:a?"});
    }

    static String recording(PopupQuality popup) {
        return popup.getFilesDir() + "/" + popup.getIntent().getStringExtra("F12_REC_FILE_NAME");
    }

    static String watermark(PopupQuality popup) {
        return popup.getFilesDir() + "/" + popup.getString(R.string.watermark_file);
    }

    /**
     * Runs ffmpeg with these inputs and filters plus the quality's output settings, writing
     * getFilesDir()/recordFileName; on success the share dialog opens.
     */
    static void encode(PopupQuality popup, String[] inputs) {
        String[] output = {"-t", String.valueOf(popup.duration), "-s", popup.outputSize, "-r", popup.frameRate,
                "-b:v", popup.videoBitrate, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", popup.getFilesDir() + "/" + popup.recordFileName};
        // Inputs come first and output options after, so the output path ends up as ffmpeg's last
        // argument; single view gives 13 plus 17 items, 30 in all.
        String[] command = new String[inputs.length + output.length];
        System.arraycopy(inputs, 0, command, 0, inputs.length);
        System.arraycopy(output, 0, command, inputs.length, output.length);
        try {
            // On a first run the watermark may still be copying; ffmpeg must read the whole file.
            if (popup.watermarkThread != null) {
                popup.watermarkThread.join();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on to encode without waiting any longer.
            Thread.currentThread().interrupt();
        }
        final int result = FFmpeg.execute(command);
        popup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.dismissProgress();
                if (result == Config.RETURN_CODE_SUCCESS) {
                    popup.openShareDialog();
                }
            }
        });
    }
}
