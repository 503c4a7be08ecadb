/*
 * Listens to the banner kept in an AdManager.BannerHolder. Every load failure, impression or open
 * zeroes the banner's padding, and load failures are also reported through
 * AdProvider.reportAdBlock. Each click draws once from the holder's limiter when there is one;
 * once tryConsume returns false, the banner is destroyed and taken off screen.
 */
package ads;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.evnoren.syna.MainActivity;

public final class BannerAdListener extends AdListener {

    public final AdManager.BannerHolder bannerHolder;
    public final MainActivity activity;

    public BannerAdListener(AdManager.BannerHolder bannerHolder, MainActivity activity) {
        super();
        this.bannerHolder = bannerHolder;
        this.activity = activity;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();

        final AdView banner = bannerHolder.banner;
        final AdManager.AdLimiter limiter = bannerHolder.limiter;
        // A holder without a limiter puts no cap on clicks, and the banner stays.
        if (limiter != null) {
            final boolean consumed = limiter.tryConsume();
            Log.e("AdManager", "clicked: checking limit banner... result: " + consumed);
            if (!consumed) {
                try {
                    banner.destroy();
                    if (banner.getParent() instanceof ViewGroup) {
                        final ViewGroup viewGroup = (ViewGroup) banner.getParent();
                        // The container is emptied only when the banner is its sole child, so a
                        // parent holding other views keeps them, and in that case the destroyed
                        // banner stays attached.
                        if (viewGroup != null && viewGroup.getChildCount() == 1) {
                            viewGroup.removeAllViews();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        AdManager.AdProvider.reportAdBlock(activity, adError);

        bannerHolder.banner.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();

        bannerHolder.banner.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

        bannerHolder.banner.setPadding(0, 0, 0, 0);
    }
}
