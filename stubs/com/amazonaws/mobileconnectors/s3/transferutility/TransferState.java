// Stand-in for the AWS SDK's TransferState: AWS's servers can't be had here; the states the local
// transfers report.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Lacks the SDK's other states, such as IN_PROGRESS.
 */
public enum TransferState {
    COMPLETED,
    CANCELED,
    FAILED
}
