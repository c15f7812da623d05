package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * a rewarded ad. Watching ads buys ad removal, so like a billing stand-in it grants no reward:
 * showing one reports the reward only after a test's own call to grantNextReward().
 */
public class RewardedAd {

    private static RewardItem nextReward;

    public static void grantNextReward(RewardItem reward) {
        nextReward = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        AdLoadCallback.answer(adUnitId, new RewardedAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardItem reward = nextReward;
        nextReward = null;
        if (reward != null) {
            listener.onUserEarnedReward(reward);
        }
    }
}
