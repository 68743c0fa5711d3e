// Stand-in for the AWS SDK's S3 client: AWS's servers can't be had here, so S3 is a folder on this
// machine, named by the system property aws.local.root (default: <java.io.tmpdir>/aws-local).
// A bucket is a sub-folder of it and a key a relative path inside the bucket.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AmazonS3Client {

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
    }

    /** A file: URL of the object in the local folder (whether or not it exists). */
    public URL generatePresignedUrl(GeneratePresignedUrlRequest request) {
        File root = new File(System.getProperty("aws.local.root",
                new File(System.getProperty("java.io.tmpdir"), "aws-local").getPath()));
        File object = new File(new File(root, request.getBucketName()), request.getKey());
        try {
            return object.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
