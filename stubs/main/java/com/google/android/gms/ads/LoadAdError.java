// Stand-in for Google Mobile Ads (play-services-ads, not served): the error of a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load gets here: there is no ad service, so no ad is ever filled. */
    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad service: no fill for " + adUnitId, MobileAds.ERROR_DOMAIN);
    }
}
