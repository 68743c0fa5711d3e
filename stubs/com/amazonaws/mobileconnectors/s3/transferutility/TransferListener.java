// Stand-in for the AWS SDK's TransferListener: AWS's servers can't be had here; it hears the local
// transfers, on the main thread as with the real SDK.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {

    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
