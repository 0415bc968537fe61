// Part of the Google Mobile Ads stand-in (see MobileAds): global request settings, which change
// nothing here.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    RequestConfiguration() {
    }

    public static class Builder {

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
