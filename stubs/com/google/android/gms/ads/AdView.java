package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * a banner view. A load shows a blank banner and tells the listener onAdLoaded, or
 * onAdFailedToLoad when the ad unit id is empty.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the listener, unlike the SDK, which reports each paid impression to it.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void loadAd(AdRequest adRequest) {
        AdLoadCallback.answer(adUnitId, this, new AdLoadCallback<AdView>() {
            @Override
            public void onAdLoaded(AdView ad) {
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
    }
}
