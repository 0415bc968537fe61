// Part of the Google Mobile Ads stand-in (see MobileAds): the error of a failed load, always "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
