// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here. initialize
// reports at once that it is ready; no ads are loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private static boolean initialized;

    private MobileAds() {
    }

    /**
     * Calls the listener at once on the calling thread and contacts no server; the SDK reports
     * later.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
