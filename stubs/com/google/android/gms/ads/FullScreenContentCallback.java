// Part of the Google Mobile Ads stand-in (see MobileAds): full-screen ad events, never called since
// no full-screen ad loads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
