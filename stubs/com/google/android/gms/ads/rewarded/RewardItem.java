package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * the reward a rewarded ad grants.
 */
public interface RewardItem {
}
