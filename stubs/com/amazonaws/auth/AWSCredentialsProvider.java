// Stand-in for the AWS SDK's AWSCredentialsProvider: AWS's servers can't be had here, so nothing
// signs in; the local S3 and DynamoDB stand-ins need no credentials.
package com.amazonaws.auth;

/**
 * Unlike the AWS SDK interface, this declares no getCredentials or refresh methods.
 */
public interface AWSCredentialsProvider {
}
