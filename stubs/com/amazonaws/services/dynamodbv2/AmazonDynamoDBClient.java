// Stand-in for the AWS SDK's DynamoDB client: AWS's servers can't be had here, so DynamoDB is a
// folder on this machine (see DynamoDBMapper); the client only holds its region.
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonDynamoDBClient {

    private Region region;

    /**
     * Credentials are ignored here; the SDK signs every request with them.
     */
    public AmazonDynamoDBClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
