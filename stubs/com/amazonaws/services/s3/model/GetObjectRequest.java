// Stand-in for the AWS SDK's S3 GetObjectRequest: AWS's servers can't be had here; it holds the
// bucket, key and byte range of a request to the local S3 folder.
package com.amazonaws.services.s3.model;

public class GetObjectRequest {

    private final String bucketName;
    private final String key;
    private long[] range;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    /**
     * There is no getRange here, unlike the SDK, so nothing reads this range.
     */
    public void setRange(long start, long end) {
        range = new long[] {start, end};
    }
}
