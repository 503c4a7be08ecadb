package ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Clears the provider's cached interstitial after it is dismissed or fails to show, so one ad is
 * never shown twice. Dismissal also starts loading the next one.
 */
public final class AdDismissCallback extends FullScreenContentCallback {

    public final AdManager.AdProvider.InterstitialLoadCallback holder;

    public AdDismissCallback(AdManager.AdProvider.InterstitialLoadCallback holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        holder.provider.interstitialAd = null;
        try {
            holder.provider.loadInterstitial(holder.context);
        } catch (Exception e) {
            // A failed reload leaves the slot null.
            holder.provider.interstitialAd = null;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        holder.provider.interstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        // A show counts against the limit only when a limiter is set. The result is only logged.
        if (holder.provider.interstitialLimit != null) {
            final boolean consumed = holder.provider.interstitialLimit.tryConsume();
            Log.e("AdManager", "onAdShowedFullScreenContent: checking limit... result: " + consumed);
        }
    }
}
