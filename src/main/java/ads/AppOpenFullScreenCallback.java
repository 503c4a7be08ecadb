package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Clears the manager's app-open ad after it is dismissed or fails to show, so it is never reused.
 */
public final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    public final AppOpenLoadCallback owner;

    public AppOpenFullScreenCallback(AppOpenLoadCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        owner.manager.appOpenAd = null;
        try {
            owner.manager.showAppOpen(owner.activity);
        } catch (Exception e) {
            // A failure here still leaves the slot empty.
            owner.manager.appOpenAd = null;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        owner.manager.appOpenAd = null;
    }
}
