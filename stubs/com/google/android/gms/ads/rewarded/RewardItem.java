// Part of the Google Mobile Ads stand-in (see MobileAds): the type of a reward, of which none is
// ever granted.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
