/*
 * Builds an ffmpeg filter graph over three inputs and passes it to EncodeTask.encode, which
 * appends the shared output settings.
 */
package com.fenvotec.videocallsantaspanish.Popup;

/**
 * Double view: the cropped episode video and the recording side by side on the overlay canvas,
 * with the watermark at the bottom, encoded like EncodeTask into the prefixed output file.
 */
class DoubleViewEncodeTask implements Runnable {

    private final PopupQuality popup;

    DoubleViewEncodeTask(PopupQuality popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // Input 0 is the episode after popup.cropFilter, which is joined straight onto setsar.
        // scale2ref sizes the recording to the episode, hstack puts the two side by side, pad
        // centres them on overlaySize, given as width:height, and the watermark sits 16 pixels
        // above the bottom.
        String filter = popup.cropFilter + "setsar=1[santa];[1:v:0][santa]scale2ref[child][ref];"
                + "[ref][child]hstack,pad=" + popup.overlaySize + ":(ow-iw)/2:(oh-ih)/2[both];"
                + "[both][2:v]overlay=(W-w)/2:H-h-16[out]";
        // -ss stands before the first -i only, so it seeks the episode alone; 1:a? takes the
        // recording's audio when it has any.
        EncodeTask.encode(popup, new String[]{"-y", "-ss", popup.startTime, "-i", popup.basePath + popup.fileName,
                "-i", EncodeTask.recording(popup), "-i", EncodeTask.watermark(popup),
                "-filter_complex", filter, "-map", "[out]", "-map", "1:a?"});
    }
}
