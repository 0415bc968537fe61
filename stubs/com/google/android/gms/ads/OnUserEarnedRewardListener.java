// Part of the Google Mobile Ads stand-in (see MobileAds): never called, since no rewarded ad loads
// or grants a reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
