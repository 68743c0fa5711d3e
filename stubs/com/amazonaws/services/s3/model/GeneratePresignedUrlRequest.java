// Stand-in for the AWS SDK's S3 GeneratePresignedUrlRequest: AWS's servers can't be had here; it
// names the object in the local S3 folder that the URL is to point at.
package com.amazonaws.services.s3.model;

public class GeneratePresignedUrlRequest {

    private final String bucketName;
    private final String key;

    /**
     * Only bucket and key; the SDK's request also carries method and expiration.
     */
    public GeneratePresignedUrlRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
