// Stand-in for the AWS SDK's Cognito credentials provider: AWS's servers can't be had here, so
// there is no sign-in; it only holds the identity pool id and region it is given.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    /**
     * The context is ignored here, whereas the SDK's provider uses it to cache the identity id in
     * shared preferences; no getCredentials or getIdentityId is offered.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
