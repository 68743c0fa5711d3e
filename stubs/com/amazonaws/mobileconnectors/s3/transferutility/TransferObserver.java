// Stand-in for the AWS SDK's TransferObserver: AWS's servers can't be had here. It carries the
// outcome of a local transfer and hands it to its listener on the main thread, as the real SDK
// does: progress, then COMPLETED, or onError and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {

    private final int id;
    private final TransferState state;
    private final long bytesTotal;
    private final Exception error;

    TransferObserver(int id, TransferState state, long bytesTotal, Exception error) {
        this.id = id;
        this.state = state;
        this.bytesTotal = bytesTotal;
        this.error = error;
    }

    /**
     * Unlike the SDK, which keeps reporting a running transfer, this stub posts one final report
     * per listener.
     */
    public void setTransferListener(final TransferListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(id, error);
                } else {
                    listener.onProgressChanged(id, bytesTotal, bytesTotal);
                }
                listener.onStateChanged(id, state);
            }
        });
    }
}
