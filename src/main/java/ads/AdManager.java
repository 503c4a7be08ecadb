/*
 * Selects one mediation network from a MediationConfig, sets up the Mobile Ads SDK for it, and
 * loads and shows interstitial, banner and app-open ads through an AdProvider held by the
 * process-wide AdManager singleton. initialize must run first: it stores the matching network in
 * config and, only when the chosen name is "admob", creates the provider with one AdLimiter per
 * format, so showIad does nothing before that. Each AdLimiter keeps a use count and a block expiry
 * in MMKV through the shared KeyValueStore, and every show, load or banner build checks
 * isAvailable before going on. Load callbacks hand the loaded ad back to the provider and clear
 * static loading flags shared by all providers.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnoren.syna.MainActivity;
import com.evnoren.syna.NsApp;
import com.evnoren.syna.ui.activity.ThemedAdActivity;
import com.google.android.ump.ConsentInformation;
import com.tencent.mmkv.MMKV;
import com.vungle.ads.VunglePrivacySettings;

import storage.KeyValueStore;
import util.ToastHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the selected network and its provider. Both stay null until initialize finds a match; a
 * later initialize with an unmatched name sets config to null but keeps any earlier provider.
 */
public final class AdManager {
    public MediationConfig.MediationNetwork config;
    public AdProvider provider;
    public static AdManager instance = null;

    /**
     * Caps how often one ad format may be used within a window. The count is stored under limitKey
     * plus "_limit_count" and the block expiry under limitKey plus "_limit_expiry", both in MMKV,
     * so they persist across launches.
     */
    public static final class AdLimiter {
        public final String limitKey;
        /**
         * Zero or below, including this default, turns the cap off in tryConsume.
         */
        public int maxCount = -1;
        public final KeyValueStore store;
        /**
         * Minutes the format stays blocked once the cap is hit, unless the placement supplies its
         * own interval.
         */
        public int windowMinutes = 1440;

        /**
         * A null placement makes the field reads throw; the catch keeps maxCount at -1, so
         * tryConsume then always allows.
         */
        public AdLimiter(String key, MediationConfig.MediationNetwork.AdPlacement config) {
            this.limitKey = key;
            // Creates the shared store on first use so every limiter reads and writes the same
            // MMKV data.
            if (KeyValueStore.instance == null) {
                KeyValueStore.instance = new KeyValueStore();
            }
            this.store = KeyValueStore.instance;
            try {
                this.windowMinutes = config.interval;
                this.maxCount = config.limit;
            } catch (Exception unused) {
            }
        }

        /**
         * Records one use and reports whether further uses remain. With limit 3 and a stored count
         * of 2, the count becomes 3, 3 < 3 fails, so the expiry is written and false is returned.
         * A count already at the limit returns false without writing anything. Any store error
         * returns true, so a failing store does not block ads.
         */
        public final boolean tryConsume() {
            int limit = this.maxCount;
            if (limit <= 0) {
                return true;
            }
            int count;
            try {
                count = this.store.getLimitCount(this.limitKey);
            } catch (Exception unused) {
                return true;
            }
            MMKV mmkv = this.store.mmkv;
            boolean allowed = false;
            if (count >= limit) {
                return allowed;
            }
            try {
                mmkv.encode(this.limitKey.concat("_limit_count"), this.store.getLimitCount(this.limitKey) + 1);
                // The test runs on the incremented count, so the call that brings the count up to
                // the limit already returns false; with limit 1 the very first call does.
                if (this.store.getLimitCount(this.limitKey) < limit) {
                    allowed = true;
                }
                if (!allowed) {
                    // Once the limit is reached, block further ads for the configured window
                    Calendar calendar = Calendar.getInstance();
                    // The block lasts windowMinutes from now. The default 1440 is 24 hours.
                    calendar.add(Calendar.MINUTE, this.windowMinutes);
                    mmkv.encode(this.limitKey.concat("_limit_expiry"), calendar.getTimeInMillis());
                }
                return allowed;
            } catch (Exception unused) {
                return true;
            }
        }

        /**
         * Returns true when no expiry is stored. With an expiry set it returns false until the
         * current time reaches it, then clears both expiry and count and returns true, starting a
         * fresh window. Store errors also count as available.
         */
        public final boolean isAvailable() {
            try {
                MMKV mmkv = this.store.mmkv;
                long expiry = mmkv.decodeLong(this.limitKey.concat("_limit_expiry"));
                // An expiry of 0, the value read when the key is absent and the value written when
                // a block ends, means no block is active.
                if (expiry > 0) {
                    boolean expired = System.currentTimeMillis() >= expiry;
                    if (expired) {
                        mmkv.encode(this.limitKey.concat("_limit_expiry"), 0L);
                        mmkv.encode(this.limitKey.concat("_limit_count"), 0);
                    }
                    return expired;
                }
            } catch (Exception unused) {
            }
            return true;
        }
    }

    /**
     * Pairs a banner view with the banner limiter so BannerAdListener receives both together.
     */
    public static final class BannerHolder {
        public final AdView banner;
        public final AdLimiter limiter;

        public BannerHolder(AdView adView, AdLimiter adLimiter) {
            this.banner = adView;
            this.limiter = adLimiter;
        }
    }

    public interface ForegroundListener {
        void onForeground();
    }

    /**
     * Shows the cached interstitial when config has an enabled interstitial placement, a provider
     * exists and its limiter allows. Without a cached ad it starts a load instead, so the ad can
     * only appear on a later call. An exception while showing drops the cached ad, so the next
     * call loads a new one.
     */
    public final void showIad(Activity activity) {
        try {
            MediationConfig.MediationNetwork mediationNetwork = this.config;
            // A missing network or interstitial placement returns silently; only a disabled
            // placement is logged.
            if ((mediationNetwork == null || mediationNetwork.interstitial == null) ? false : true) {
                if (this.config.interstitial.enabled) {
                    AdProvider adProvider = this.provider;
                    if (adProvider != null) {
                        try {
                            AdLimiter adLimiter = adProvider.interstitialLimit;
                            if (adLimiter != null ? adLimiter.isAvailable() : true) {
                                InterstitialAd interstitialAd = adProvider.interstitialAd;
                                if (interstitialAd != null) {
                                    interstitialAd.show(activity);
                                    return;
                                } else {
                                    adProvider.loadInterstitial(activity);
                                    return;
                                }
                            }
                            Log.e("AdManager", "showIad: interstitial has reached the limit");
                            return;
                        } catch (Exception unused) {
                            adProvider.interstitialAd = null;
                            return;
                        }
                    }
                    return;
                }
                Log.e("AdManager", "showIad: Interstitial is disabled");
            }
        } catch (Exception unused2) {
        }
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Skips all setup when the firebase.test.lab system setting is "true" or the device is a
     * television. Otherwise it picks the network whose mediationName equals useMediation, builds
     * limiters for the three formats, puts the app ID and optimization flags into the metaData
     * bundle of the ApplicationInfo it fetches, and starts the SDK. Each step has its own catch,
     * so a failure in one does not stop the later ones.
     */
    public final void initialize(NsApp nsApp, MediationConfig mediationConfig) {
        MediationConfig.MediationNetwork mediationNetwork;
        Context applicationContext = nsApp.getApplicationContext();
        String testLab = Settings.System.getString(applicationContext.getContentResolver(), "firebase.test.lab");
        if (testLab != null && testLab.equals("true")) {
            return;
        }
        if (DeviceUtils.isTelevision(applicationContext)) {
            return;
        }
        ArrayList<MediationConfig.MediationNetwork> mediations = mediationConfig.mediations;
        String mediationName = mediationConfig.useMediation;
        // The first network with a matching name wins when several share it; no match, or a null
        // useMediation, leaves mediationNetwork null.
        Iterator<MediationConfig.MediationNetwork> it = mediations.iterator();
        while (true) {
            if (!it.hasNext()) {
                mediationNetwork = null;
                break;
            } else {
                mediationNetwork = it.next();
                if (mediationNetwork.mediationName.equals(mediationName)) {
                    break;
                }
            }
        }
        this.config = mediationNetwork;
        if (mediationName != null) {
            // Only "admob" with a matching network creates a provider. Any other name leaves the
            // provider as it was, and nothing below runs if it is null.
            if (mediationName.equals("admob") && this.config != null) {
                this.provider = new AdProvider(this.config);
            }
            AdProvider adProvider = this.provider;
            if (adProvider != null) {
                MediationConfig.MediationNetwork selectedNetwork = adProvider.config;
                boolean isTestLab = false;
                try {
                    // Each format gets its own key prefix, so interstitial, banner and app-open
                    // ads count and block independently. A null placement still yields a limiter,
                    // one with no cap.
                    adProvider.interstitialLimit = new AdLimiter("ad_interstitial", selectedNetwork.interstitial);
                } catch (Exception unused) {
                }
                try {
                    adProvider.bannerLimit = new AdLimiter("ad_banner", selectedNetwork.banner);
                } catch (Exception unused2) {
                }
                try {
                    adProvider.appOpenLimit = new AdLimiter("ad_app_open", selectedNetwork.appOpen);
                } catch (Exception unused3) {
                }
                try {
                    PackageManager packageManager = applicationContext.getPackageManager();
                    // A missing bundle or a null selected network throws into the catch, and none
                    // of the values are written.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                    BaseBundle bundle = applicationInfo.metaData;
                    String appId = selectedNetwork.appId;
                    // A network without appId falls back to the fixed ID below.
                    if (appId == null) {
                        appId = "ca-app-pub-3940256099942544~3347511713";
                    }
                    bundle.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
                    // Each optimization flag is written only when the network sets it; otherwise
                    // the existing metadata value is left as it is.
                    if (selectedNetwork.optimizeInit != null) {
                        applicationInfo.metaData.putBoolean("com.google.android.gms.ads.flag.OPTIMIZE_INITIALIZATION", selectedNetwork.optimizeInit.booleanValue());
                    }
                    if (selectedNetwork.optimizeLoad != null) {
                        applicationInfo.metaData.putBoolean("com.google.android.gms.ads.flag.OPTIMIZE_AD_LOADING", selectedNetwork.optimizeLoad.booleanValue());
                    }
                } catch (Exception unused4) {
                }
                try {
                    String testLabSetting = Settings.System.getString(applicationContext.getContentResolver(), "firebase.test.lab");
                    if (testLabSetting != null && testLabSetting.equals("true")) {
                        isTestLab = true;
                    }
                    if (isTestLab) {
                        String testDeviceId = DeviceUtils.getAndroidIdHash(applicationContext);
                        if (testDeviceId != null) {
                            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(Collections.singletonList(testDeviceId)).build());
                        }
                    }
                    // Sets the Vungle GDPR status to opted in, with the given consent message
                    // version, before the SDK starts.
                    VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
                    // Runs after the metadata and request configuration steps, so it sees whatever
                    // they managed to set.
                    MobileAds.initialize(applicationContext);
                } catch (Exception unused5) {
                }
            }
        }
    }

    /**
     * Keeps the chosen network, its cached interstitial and app-open ads and their limiters.
     * loadingInterstitial and loadingAppOpen are static, so they stop overlapping loads across all
     * provider instances, not just this one.
     */
    public static final class AdProvider {
        /**
         * Time of the last ad-block toast; zero until the first, and used to keep toasts at least
         * one second apart.
         */
        public static long lastAdBlockNoticeTime;
        public static long appOpenLoadTime;
        public AppOpenAd appOpenAd;
        public AdLimiter appOpenLimit;
        public AdLimiter bannerLimit;
        public ConsentInformation consentInformation;
        public final MediationConfig.MediationNetwork config;
        public InterstitialAd interstitialAd;
        public AdLimiter interstitialLimit;
        public static boolean loadingInterstitial = false;
        public static boolean loadingAppOpen = false;

        public AdProvider(MediationConfig.MediationNetwork mediationNetwork) {
            this.config = mediationNetwork;
        }

        // A load error pointing at a local or loopback address means the ad host was blocked
        public static void reportAdBlock(Context ctx, LoadAdError loadAdError) {
            // The one-second spacing check is skipped while no toast has been shown yet, because
            // the stored time is still zero.
            try {
                if (lastAdBlockNoticeTime == 0 ? true : System.currentTimeMillis() - lastAdBlockNoticeTime >= 1000) {
                    String message = loadAdError.getMessage();
                    // Looks for text of the form host/address:port in the error message; only the
                    // address group is used, while the host and port groups are read and their
                    // values ignored.
                    Matcher matcher = Pattern.compile("([a-zA-Z0-9.-]+)/([0-9.:]+):(\\d+)").matcher(message);
                    if (matcher.find()) {
                        matcher.group(1);
                        String address = matcher.group(2);
                        Integer.parseInt(matcher.group(3));
                        // The address text holds only digits, dots and colons, so it is parsed as
                        // a literal; a malformed value throws and the catch swallows it, showing
                        // no toast.
                        InetAddress inetAddress = InetAddress.getByName(address);
                        if (inetAddress.isAnyLocalAddress() || inetAddress.isLoopbackAddress()) {
                            lastAdBlockNoticeTime = System.currentTimeMillis();
                            ToastHelper.show(ctx.getApplicationContext(), "Ads keep this app free, please turn off ad block \ud83d\udc99");
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }

        /**
         * Builds an anchored adaptive banner as wide as the screen in dp, attaches a listener
         * holding the banner limiter, and starts loading. It returns null when the limiter blocks,
         * so callers must handle a missing view.
         */
        public final AdView createBannerView(MainActivity mainActivity) {
            AdLimiter adLimiter = this.bannerLimit;
            if (adLimiter != null ? adLimiter.isAvailable() : true) {
                AdView adView = new AdView(mainActivity);
                MediationConfig.MediationNetwork.AdPlacement adPlacement = this.config.banner;
                // A missing banner placement falls back to the fixed unit ID.
                adView.setAdUnitId(adPlacement != null ? adPlacement.id : "ca-app-pub-3940256099942544/9214589741");
                Display defaultDisplay = mainActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                // Width in dp is pixels divided by density, truncated: 1080 pixels at density 3.0
                // gives 360.
                adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mainActivity.getApplicationContext(), (int) (displayMetrics.widthPixels / displayMetrics.density)));
                BannerHolder bannerHolder = new BannerHolder(adView, this.bannerLimit);
                adView.setAdListener(new BannerAdListener(bannerHolder, mainActivity));
                adView.loadAd(new AdRequest.Builder().build());
                return adView;
            }
            Log.e("AdManager", "buildAdView: banner has reached the limit");
            return null;
        }

        /**
         * Starts one app-open load unless the limiter blocks, an ad is already cached or a load is
         * running. The static flag is set before the asynchronous load begins, and
         * AppOpenLoadCallback receives the result.
         */
        public final void loadAppOpen(ThemedAdActivity themedAdActivity) {
            AdLimiter adLimiter = this.appOpenLimit;
            if (adLimiter != null ? adLimiter.isAvailable() : true) {
                if (this.appOpenAd != null || loadingAppOpen) {
                    return;
                }
                loadingAppOpen = true;
                MediationConfig.MediationNetwork.AdPlacement adPlacement = this.config.appOpen;
                AppOpenAd.load(themedAdActivity, adPlacement != null ? adPlacement.id : "ca-app-pub-3940256099942544/9257395921", new AdRequest.Builder().build(), new AppOpenLoadCallback(this, themedAdActivity));
                return;
            }
            Log.e("AdManager", "showIad: appopen has reached the limit");
        }

        /**
         * Starts one interstitial load under the same three conditions as loadAppOpen; showIad
         * calls this when it finds no cached ad.
         */
        public final void loadInterstitial(final Context ctx) {
            AdLimiter adLimiter = this.interstitialLimit;
            if (adLimiter != null ? adLimiter.isAvailable() : true) {
                if (this.interstitialAd != null || loadingInterstitial) {
                    return;
                }
                // Set before the asynchronous call, so a second request made while the first is
                // still pending returns early.
                loadingInterstitial = true;
                MediationConfig.MediationNetwork.AdPlacement adPlacement = this.config.interstitial;
                InterstitialAd.load(ctx, adPlacement != null ? adPlacement.id : "ca-app-pub-3940256099942544/8691691433", new AdRequest.Builder().build(), new InterstitialLoadCallback(this, ctx));
                return;
            }
            Log.e("AdManager", "showIad: interstitial has reached the limit");
        }

        /**
         * Hands a load result back to its provider and clears loadingInterstitial on both
         * outcomes, so a later loadInterstitial can run again.
         */
        public static final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
            public final AdProvider provider;
            public final Context context;

            public InterstitialLoadCallback(AdProvider provider, Context context) {
                this.provider = provider;
                this.context = context;
            }

            @Override
            public final void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdProvider.reportAdBlock(context, loadAdError);
                provider.interstitialAd = null;
                AdProvider.loadingInterstitial = false;
            }

            @Override
            public final void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));
                provider.interstitialAd = interstitialAd;
                AdProvider.loadingInterstitial = false;
            }
        }
    }
}
