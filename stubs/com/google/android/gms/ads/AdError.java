// Part of the Google Mobile Ads stand-in (see MobileAds): an ad error.
package com.google.android.gms.ads;

public class AdError {
}
