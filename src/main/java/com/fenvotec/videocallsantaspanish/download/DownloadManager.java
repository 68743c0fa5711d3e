/*
 * Fetches an episode video with the AWS TransferUtility from the bucket named by
 * R.string.s3_bucket and writes it under the episode's file name in getFilesDir(). download()
 * fills the static status fields and sets the downloading flag before the transfer starts. The
 * transfer listener then updates progress and calls finish() on completion, failure, cancel or
 * error, and finish() resets the fields. The fields are static and volatile, so any screen can
 * poll them from another thread. While downloading is true, further download() calls do nothing.
 */
package com.fenvotec.videocallsantaspanish.download;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fenvotec.videocallsantaspanish.Ndk.NDK_Key;
import com.fenvotec.videocallsantaspanish.R;
import com.fenvotec.videocallsantaspanish.episode.EpisodeRepository;

import java.io.File;

/**
 * Downloads one episode video at a time from the episode bucket into getFilesDir(). The episode
 * list and the preview read the static state while it runs; a failed download leaves no file.
 */
public final class DownloadManager {

    /**
     * True from the start of download() until finish() runs. While it is set, download() returns
     * without starting a transfer.
     */
    public static volatile boolean downloading = false;
    /** Read by DialogPreview; nothing in the app stops a download, so it stays false. */
    public static volatile boolean stopped = false;
    /** Percent of the running download. */
    public static volatile int progress = 0;
    /** The episode being downloaded; 999 when none. */
    public static volatile int currentIndex = 999;
    /** R.string.downloading_original while a download runs, "" otherwise. */
    public static volatile String currentLabel = "";

    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The held instance is replaced whenever the caller's application context differs from the
     * stored one, so the context always belongs to the calling application.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** Starts downloading episode index's video unless a download is already running. */
    public void download(int index) {
        if (downloading) {
            return;
        }
        String fileName = EpisodeRepository.getInstance(context).getFileName(index);
        final File file = new File(context.getFilesDir(), fileName);
        // The status fields are written before downloading is set. A poller that sees downloading
        // true therefore also sees this episode's index, label and a zeroed progress.
        progress = 0;
        currentIndex = index;
        currentLabel = context.getString(R.string.downloading_original);
        downloading = true;
        // Credentials and a new S3 client are built for every download. The key from NDK_Key fills
        // the provider's identity pool argument, and the region is fixed to US_WEST_2.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, new NDK_Key().getS3ObjectKey(), Regions.US_WEST_2);
        TransferUtility transferUtility = new TransferUtility(new AmazonS3Client(credentialsProvider), context);
        transferUtility.download(context.getString(R.string.s3_bucket), fileName, file).setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only terminal states end the download. Intermediate states such as WAITING or
                // IN_PROGRESS leave the status fields as they are.
                if (state == TransferState.COMPLETED) {
                    finish(file, true);
                } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                    finish(file, false);
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // A zero or unknown total leaves progress unchanged. The multiplication is done in
                // long, so large files do not overflow. For example, 512 of 2048 bytes gives
                // 512*100/2048 = 25.
                if (total > 0) {
                    progress = (int) (current * 100 / total);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // An error may also be followed by a FAILED state. The second finish() call
                // returns early because downloading is already false.
                finish(file, false);
            }
        });
    }

    /**
     * Runs its body once per download, because the downloading check makes repeated terminal
     * callbacks harmless. Progress ends at 100 on success and 0 otherwise. downloading is cleared
     * last, so a poller that sees false finds the other fields already reset.
     */
    private static void finish(File file, boolean complete) {
        if (!downloading) {
            return;
        }
        if (!complete) {
            file.delete();
        }
        progress = complete ? 100 : 0;
        currentIndex = 999;
        currentLabel = "";
        downloading = false;
    }
}
