/*
 * Receives the result of one app-open ad load and keeps the provider's shared state in step: on
 * success it attaches an AppOpenFullScreenCallback built from this same object, stores the ad and
 * records the load time, while on failure it reports the error and clears the ad. Both outcomes
 * reset the static loadingAppOpen flag.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.evnoren.syna.ui.activity.ThemedAdActivity;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    public final ThemedAdActivity activity;
    public final AdManager.AdProvider provider;

    public AppOpenLoadCallback(AdManager.AdProvider provider, ThemedAdActivity activity) {
        super();
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        super.onAdFailedToLoad(adError);

        AdManager.AdProvider.reportAdBlock(activity, adError);
        AdManager.AdProvider.loadingAppOpen = false;
        provider.appOpenAd = null;
    }

    @Override
    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
        super.onAdLoaded(appOpenAd);

        // Attached before the ad is stored on the provider, so any later show of it already has
        // the dismissal handling.
        appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback(this));
        provider.appOpenAd = appOpenAd;
        AdManager.AdProvider.loadingAppOpen = false;
        AdManager.AdProvider.appOpenLoadTime = System.currentTimeMillis();
    }
}
