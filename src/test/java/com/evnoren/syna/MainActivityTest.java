package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.evnoren.syna.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

import java.time.Duration;

import ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The main screen with its pages, tabs, toolbar, drawer and connect button. */
    @Test
    public void startShowsPagesToolbarDrawerAndFab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Servers", tabs.getTabAt(0).getText().toString());
        assertEquals("Log", tabs.getTabAt(1).getText().toString());
        assertEquals("Syna", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
        assertTrue(activity.fab.stopped);

        activity.onHomePressed();
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onHomePressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        tabs.getTabAt(1).select();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    /** app_theme_v2 picks the light (1) or dark (0) theme; a change applies on resume. */
    @Test
    public void themeFollowsSetting() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0xFF1565C0, primaryColor(controller.get()));
        SettingsStore.getInstance().preferences.putString("app_theme_v2", "0");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF90CAF9, primaryColor(controller.get()));
    }

    /** Lets the drawer's slide run: it advances as frames are drawn. */
    private static void settle(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            root.draw(new Canvas(bitmap));
        }
    }

    private static int primaryColor(MainActivity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The start, the banner and a return from the background run against the ad stand-ins. */
    @Test
    public void adsRunAgainstStandIns() {
        assertNotNull(AdManager.getInstance().provider);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop();
        controller.restart().start().resume();
        // the return asks for the app-open ad; the stand-in's refusal comes on the main looper
        assertTrue(AdManager.AdProvider.loadingAppOpen);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.AdProvider.loadingAppOpen);
        assertEquals(null, AdManager.getInstance().provider.appOpenAd);

        // the VPN service asks for the interstitial once the VPN is up
        activity.sendBroadcast(new Intent("reqIad"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.AdProvider.loadingInterstitial);
        assertEquals(null, AdManager.getInstance().provider.interstitialAd);
        assertFalse(activity.isFinishing());
    }
}
