// Part of the Google Mobile Ads stand-in (see MobileAds): a request, which never fills.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
