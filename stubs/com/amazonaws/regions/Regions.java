// Stand-in for the AWS SDK's Regions: AWS's servers can't be had here; the regions are names only.
package com.amazonaws.regions;

/**
 * Only two of the SDK's regions.
 */
public enum Regions {
    US_WEST_1,
    US_WEST_2
}
