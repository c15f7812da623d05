package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * initialization does nothing and reports nothing.
 */
public class MobileAds {

    /**
     * Never calls the listener, unlike the SDK.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
