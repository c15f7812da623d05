package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * a load callback. A load answers on the main thread: with a blank ad when the ad unit id is
 * non-empty, else with a LoadAdError.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /**
     * Not in the real SDK: any non-empty id loads the passed ad, with no network request.
     */
    public static <AdT> void answer(String adUnitId, final AdT ad, final AdLoadCallback<AdT> callback) {
        final boolean loads = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loads) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(3, "No ad unit id"));
                }
            }
        });
    }
}
