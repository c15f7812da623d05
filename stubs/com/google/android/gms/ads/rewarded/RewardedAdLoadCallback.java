package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * told how a rewarded ad load went.
 */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
