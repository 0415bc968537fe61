// Part of the Google Mobile Ads stand-in (see MobileAds): the status handed to the initialization
// listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
