// Stand-in for the AWS SDK's TransferUtility: AWS's servers can't be had here. A download copies
// the object from the local S3 folder (see AmazonS3Client) into the target file at once; its
// observer reports the outcome to the listener later, on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final AmazonS3Client s3;

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.s3 = s3;
    }

    /**
     * The SDK queues the download and returns at once, but this stub copies the whole object on
     * the calling thread before returning; a missing object gives a FAILED observer.
     */
    public TransferObserver download(String bucket, String key, File file) {
        int id = NEXT_ID.getAndIncrement();
        long total = 0;
        try (InputStream in = s3.generatePresignedUrl(new GeneratePresignedUrlRequest(bucket, key)).openStream()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            }
        } catch (IOException e) {
            // Any partly written file is removed.
            file.delete();
            return new TransferObserver(id, TransferState.FAILED, 0, e);
        }
        return new TransferObserver(id, TransferState.COMPLETED, total, null);
    }
}
