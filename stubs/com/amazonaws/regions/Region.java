// Stand-in for the AWS SDK's Region: AWS's servers can't be had here; a region is a name only.
package com.amazonaws.regions;

public final class Region {

    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    /**
     * Holds only the enum; the SDK's Region also carries endpoints.
     */
    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }
}
