/*
 * Full-screen callback for one interstitial ad, reaching the shared provider and context through
 * the InterstitialLoadCallback it was given. A dismissal clears the provider's ad and asks it to
 * load another, and a failure to show only clears it. Each time an ad actually shows, the
 * provider's interstitialLimit, if set, is drawn from once and the result is only logged.
 */
package ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {

    public final AdManager.AdProvider.InterstitialLoadCallback loadCallback;

    public InterstitialFullScreenCallback(AdManager.AdProvider.InterstitialLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        // Cleared first, so a reload that throws leaves no finished ad in place.
        loadCallback.provider.interstitialAd = null;
        try {
            loadCallback.provider.loadInterstitial(loadCallback.context);
        } catch (Exception e) {
            loadCallback.provider.interstitialAd = null;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        loadCallback.provider.interstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        if (loadCallback.provider.interstitialLimit != null) {
            final boolean consumed = loadCallback.provider.interstitialLimit.tryConsume();
            Log.e("AdManager", "onAdShowedFullScreenContent: checking limit... result: " + consumed);
        }
    }
}
