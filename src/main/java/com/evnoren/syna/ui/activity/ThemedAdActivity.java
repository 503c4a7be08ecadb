/*
 * Base activity that picks a style from its subclass and the stored theme number, and serves as
 * AdManager's foreground listener. onCreate saves the parsed setting in currentTheme and onResume
 * parses it again, so a change saved while this activity was away takes effect on return. The ad
 * path reads config, provider and the static load time from AdManager, and itself assigns only the
 * provider's cached ad.
 */
package com.evnoren.syna.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.data.SettingsStore;

import ads.AdManager;
import ads.MediationConfig;

/**
 * Applies the theme from "app_theme_v2" before super.onCreate and recreates when that setting
 * changes. On a return to the foreground it shows or loads an app-open ad.
 */
public class ThemedAdActivity extends AppCompatActivity implements AdManager.ForegroundListener {

    /**
     * Theme number parsed in onCreate and compared in onResume; 0 and 1 select styles, and any
     * other number leaves the default theme in the last branch.
     */
    public int currentTheme = 0;

    /**
     * A missing config or provider, a disabled app-open setting or a reached limit skips the ad. Any
     * exception drops the cached ad.
     */
    @Override
    public final void onForeground() {
        // A null config, placement or provider returns with no log; only the disabled and limit
        // cases log an error.
        AdManager manager = AdManager.getInstance();
        MediationConfig.MediationNetwork config = manager.config;
        if (config != null) {
            MediationConfig.MediationNetwork.AdPlacement appOpen = config.appOpen;
            if (appOpen != null) {
                if (!appOpen.enabled) {
                    Log.e("AdManager", "showIad: appopen is disabled");
                    return;
                }
                AdManager.AdProvider provider = manager.provider;
                if (provider != null) {
                    try {
                        AdManager.AdLimiter limiter = provider.appOpenLimit;
                        if (limiter != null && !limiter.isAvailable()) {
                            Log.e("AdManager", "showIad: appopen has reached the limit");
                            return;
                        }
                        // Integer division counts whole hours: an ad 4 h 59 min old gives 4 and is
                        // kept, one 5 h old gives 5 and is dropped.
                        long loadTime = AdManager.AdProvider.appOpenLoadTime;
                        // drop the cached ad once it is more than four hours old
                        if ((System.currentTimeMillis() - loadTime) / 3600000L > 4) {
                            provider.appOpenAd = null;
                        }
                        AppOpenAd ad = provider.appOpenAd;
                        // A cached ad is shown at once; without one, loadAppOpen is asked to fetch
                        // one and this call shows nothing.
                        if (ad != null) {
                            ad.show(this);
                            return;
                        }
                        provider.loadAppOpen(this);
                        return;
                    } catch (Exception e) {
                        // With the cache cleared, the next foreground goes to loadAppOpen instead
                        // of the ad that failed.
                        provider.appOpenAd = null;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SettingsStore settings = SettingsStore.getInstance();
        // A missing key defaults to "1"; a stored value that is not a number makes parseInt throw
        // NumberFormatException here.
        currentTheme = Integer.parseInt(settings.preferences.getString("app_theme_v2", "1"));
        // Checks run in order and the first match wins; the image viewer and QR scanner ignore the
        // stored theme.
        if (this instanceof ImageViewerActivity) {
            setTheme(R.style.e44);
        } else if (this instanceof QrCodeScannerActivity) {
            setTheme(R.style.f51);
        } else if (this instanceof ExtensionHandlerActivity) {
            if (currentTheme == 0) setTheme(R.style.f51);
            else if (currentTheme == 1) setTheme(R.style.c49);
        } else if (this instanceof MainActivity) {
            if (currentTheme == 0) setTheme(R.style.d52);
            else if (currentTheme == 1) setTheme(R.style.a50);

            // Only MainActivity installs the splash screen, after its theme is set and before
            // super.onCreate.
            SplashScreen.installSplashScreen(this);
        } else {
            if (currentTheme == 0) {
                setTheme(R.style.e44);
            } else if (currentTheme == 1) {
                setTheme(R.style.a47);
            }
        }
        // From API 35, theme 1 gets dark bar icons on light bars, and any other number gets light
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            boolean isLightTheme = (currentTheme == 1);
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
                insetsController.setAppearanceLightStatusBars(isLightTheme);
                insetsController.setAppearanceLightNavigationBars(isLightTheme);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsStore settings = SettingsStore.getInstance();
        // Same default and parsing as onCreate; e.g. currentTheme 0 with a stored "1" recreates,
        // which runs onCreate again with the new style.
        int savedTheme = Integer.parseInt(settings.preferences.getString("app_theme_v2", "1"));
        if (currentTheme != savedTheme) recreate();
    }
}
