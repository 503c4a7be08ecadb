/*
 * Installed by AppOpenLoadCallback on each loaded app-open ad, it reaches the shared provider and
 * activity through that load callback; a dismissal also asks the provider to load a fresh ad for
 * the same activity.
 */
package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Clears the provider's app-open ad after it is dismissed or fails to show, so it is never reused.
 */
public final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    public final AppOpenLoadCallback loadCallback;

    public AppOpenFullScreenCallback(AppOpenLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        // Cleared first, so a reload that throws still leaves no finished ad in place.
        loadCallback.provider.appOpenAd = null;
        try {
            loadCallback.provider.loadAppOpen(loadCallback.activity);
        } catch (Exception e) {
            loadCallback.provider.appOpenAd = null;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        loadCallback.provider.appOpenAd = null;
    }
}
